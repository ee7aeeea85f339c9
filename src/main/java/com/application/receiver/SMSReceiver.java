/*
 * Turns an SMS Retriever broadcast into one call on the registered OtpListener. Success gives the
 * first six-digit run in the message, a timeout calls onOtpTimeout, and any other status or a
 * message with no code calls onOtpError. Broadcasts are ignored while no listener is set. A
 * different action or a missing status produces no callback.
 */
package com.application.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import unnamed.AppLogger;

/**
 * Receives the SMS Retriever broadcast and hands the six-digit code of the message, a timeout or
 * an error to the sign-in screen listening.
 */
public class SMSReceiver extends BroadcastReceiver {

    public static final String TAG = SMSReceiver.class.getSimpleName();
    /**
     * The pattern takes the first six consecutive digits. It needs no word boundary, so a longer
     * run such as 12345678 yields 123456.
     */
    public static final Pattern OTP_PATTERN = Pattern.compile("(\\d{6})");

    public interface OtpListener {
        void onOtpReceived(String otp);

        void onOtpTimeout();

        void onOtpError(String message);
    }

    public OtpListener otpListener;

    public void setOtpListener(OtpListener otpListener) {
        this.otpListener = otpListener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            // The listener is checked first, so every branch below can call it without a null
            // check.
            if (otpListener == null || !SmsRetriever.SMS_RETRIEVED_ACTION.equals(intent.getAction())) {
                return;
            }
            Bundle extras = intent.getExtras();
            Status status = extras == null ? null : (Status) extras.get(SmsRetriever.EXTRA_STATUS);
            if (status == null) {
                return;
            }
            switch (status.getStatusCode()) {
                case CommonStatusCodes.SUCCESS:
                    String message = extras.getString(SmsRetriever.EXTRA_SMS_MESSAGE);
                    // A missing message text is matched as "", so it reports the no-OTP error
                    // instead of throwing.
                    Matcher matcher = OTP_PATTERN.matcher(message == null ? "" : message);
                    if (matcher.find()) {
                        otpListener.onOtpReceived(matcher.group(1));
                    } else {
                        otpListener.onOtpError("No OTP found in the message");
                    }
                    break;
                case CommonStatusCodes.TIMEOUT:
                    otpListener.onOtpTimeout();
                    break;
                default:
                    // Any other code is passed on as the library's name for that status code.
                    otpListener.onOtpError(CommonStatusCodes.getStatusCodeString(status.getStatusCode()));
                    break;
            }
        } catch (Exception e) {
            AppLogger.logException(TAG, e);
        }
    }
}
