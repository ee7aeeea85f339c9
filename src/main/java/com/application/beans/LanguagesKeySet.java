/*
 * Keeps one process-wide map of server-supplied user texts and answers each lookup with the
 * server's text or the caller's built-in default. getInstance creates the single instance lazily.
 * dataSetter replaces the whole map from a language response, storing only the primitive values.
 * Every getter goes through getString, which falls back to the default when the key is missing,
 * null or empty, so the app shows its built-in texts before any response arrives or after a failed
 * parse. Each named getter hardcodes one exact, case-sensitive key.
 */
package com.application.beans;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.Map;
import java.util.Map.Entry;

import unnamed.AppLogger;

/**
 * The app's user texts in the selected language, from the server's language strings. Each getter
 * takes the text built into the app and returns the server's text for its key when one is held.
 */
public class LanguagesKeySet {

    /**
     * Log tag for exceptions caught in dataSetter.
     */
    private static final String TAG = LanguagesKeySet.class.getSimpleName();
    /**
     * Created on the first getInstance call and then reused for the life of the process.
     */
    private static LanguagesKeySet instance;
    /**
     * Key to text. It starts empty, so every getter returns its default until dataSetter succeeds.
     */
    private final Map<String, String> strings = new HashMap<>();
    /**
     * Becomes true only after a dataSetter pass finishes without an exception; setSet can change
     * it directly.
     */
    private boolean set;

    /**
     * synchronized so that two threads calling for the first time cannot each create their own
     * instance.
     */
    public static synchronized LanguagesKeySet getInstance() {
        if (instance == null) {
            instance = new LanguagesKeySet();
        }
        return instance;
    }

    /**
     * Reads the key/value pairs of the response's "data" object (or of the object itself).
     */
    public void dataSetter(JsonObject jObject) {
        try {
            // Accepts both {"data":{"app_ok":"Okay"}} and {"app_ok":"Okay"}. If "data" exists but
            // is not an object, the outer object is read, and a primitive "data" is itself stored
            // as a key. A null jObject throws here, before the map is touched.
            JsonObject data = jObject.has("data") && jObject.get("data").isJsonObject() ? jObject.getAsJsonObject("data") : jObject;
            // Clearing first means a key missing from the new response falls back to the default
            // instead of keeping the previous language's text.
            strings.clear();
            for (Entry<String, JsonElement> entry : data.entrySet()) {
                // Only strings, numbers and booleans are kept. Nested objects, arrays and JSON
                // null are skipped, so their keys stay absent and the getters fall back.
                if (entry.getValue().isJsonPrimitive()) {
                    // Numbers and booleans are stored as their text; for example, 12 becomes "12"
                    // and true becomes "true".
                    strings.put(entry.getKey(), entry.getValue().getAsString());
                }
            }
            // Reached only after the whole loop runs, so a failure leaves the flag unchanged while
            // the map holds only the keys read before it.
            set = true;
        } catch (Exception e) {
            // The exception is logged and not rethrown, so callers see no error.
            AppLogger.logException(TAG, e);
        }
    }

    /**
     * Changes only the flag; the held strings stay and the getters keep returning them.
     */
    public void setSet(boolean set) {
        this.set = set;
    }

    public String getString(String key, String defaultValue) {
        // HashMap allows a null key, so a null key simply finds nothing and yields the default.
        String value = strings.get(key);
        // An empty server text counts as missing. For example, with "app_ok" mapped to "",
        // getString("app_ok", "OK") returns "OK". A null default is returned as is.
        return value == null || value.isEmpty() ? defaultValue : value;
    }

    /**
     * The key starts with a capital T, and lookup is case-sensitive, so a server key
     * "app_the_admin_will_get_in_touch_with_you" would not be found and the default would be
     * returned.
     */
    public String getApp_The_admin_will_get_in_touch_with_you(String defaultValue) {
        return getString("app_The_admin_will_get_in_touch_with_you", defaultValue);
    }

    /**
     * "app_alert_no" and "app_no" are separate keys, so each falls back to its own default
     * independently of the other.
     */
    public String getApp_alert_no(String defaultValue) {
        return getString("app_alert_no", defaultValue);
    }

    /**
     * With "app_alert_yes" mapped to "Oui", getApp_alert_yes("Yes") returns "Oui"; without that
     * key it returns "Yes".
     */
    public String getApp_alert_yes(String defaultValue) {
        return getString("app_alert_yes", defaultValue);
    }

    public String getApp_approved(String defaultValue) {
        return getString("app_approved", defaultValue);
    }

    public String getApp_assigned(String defaultValue) {
        return getString("app_assigned", defaultValue);
    }

    public String getApp_audio(String defaultValue) {
        return getString("app_audio", defaultValue);
    }

    public String getApp_award_congratulated(String defaultValue) {
        return getString("app_award_congratulated", defaultValue);
    }

    public String getApp_award_messages(String defaultValue) {
        return getString("app_award_messages", defaultValue);
    }

    public String getApp_award_wishes(String defaultValue) {
        return getString("app_award_wishes", defaultValue);
    }

    /**
     * A numeric server value is still returned as text; 12 in the JSON comes back as "12".
     */
    public String getApp_build_version(String defaultValue) {
        return getString("app_build_version", defaultValue);
    }

    public String getApp_cancel(String defaultValue) {
        return getString("app_cancel", defaultValue);
    }

    /**
     * Before any successful dataSetter call the map is empty, so this returns the built-in text,
     * which holds even when language data could not be fetched.
     */
    public String getApp_check_your_internet_connection(String defaultValue) {
        return getString("app_check_your_internet_connection", defaultValue);
    }

    public String getApp_completed(String defaultValue) {
        return getString("app_completed", defaultValue);
    }

    public String getApp_course_answers_right(String defaultValue) {
        return getString("app_course_answers_right", defaultValue);
    }

    public String getApp_course_complete(String defaultValue) {
        return getString("app_course_complete", defaultValue);
    }

    public String getApp_course_dialog_clear_quiz(String defaultValue) {
        return getString("app_course_dialog_clear_quiz", defaultValue);
    }

    public String getApp_course_dialog_clear_quiz_with_certificate(String defaultValue) {
        return getString("app_course_dialog_clear_quiz_with_certificate", defaultValue);
    }

    public String getApp_course_dialog_completed_course(String defaultValue) {
        return getString("app_course_dialog_completed_course", defaultValue);
    }

    public String getApp_course_dialog_completed_course_with_certificate(String defaultValue) {
        return getString("app_course_dialog_completed_course_with_certificate", defaultValue);
    }

    public String getApp_course_dialog_completed_quiz(String defaultValue) {
        return getString("app_course_dialog_completed_quiz", defaultValue);
    }

    public String getApp_course_dialog_congo_title(String defaultValue) {
        return getString("app_course_dialog_congo_title", defaultValue);
    }

    public String getApp_course_dialog_failed_title(String defaultValue) {
        return getString("app_course_dialog_failed_title", defaultValue);
    }

    public String getApp_course_dialog_feedback_already_attempted(String defaultValue) {
        return getString("app_course_dialog_feedback_already_attempted", defaultValue);
    }

    public String getApp_course_dialog_not_clear_quiz(String defaultValue) {
        return getString("app_course_dialog_not_clear_quiz", defaultValue);
    }

    public String getApp_course_dialog_not_clear_quiz_exhausted_attempts(String defaultValue) {
        return getString("app_course_dialog_not_clear_quiz_exhausted_attempts", defaultValue);
    }

    /**
     * The trailing underscore is part of the key, so the server must send "app_course_done_"
     * exactly.
     */
    public String getApp_course_done_(String defaultValue) {
        return getString("app_course_done_", defaultValue);
    }

    public String getApp_course_find_out_which_questions_you_answered_incorrect(String defaultValue) {
        return getString("app_course_find_out_which_questions_you_answered_incorrect", defaultValue);
    }

    public String getApp_course_please_answer_all_questions_to_continue(String defaultValue) {
        return getString("app_course_please_answer_all_questions_to_continue", defaultValue);
    }

    public String getApp_course_please_wait_while_we_submit(String defaultValue) {
        return getString("app_course_please_wait_while_we_submit", defaultValue);
    }

    public String getApp_course_previous(String defaultValue) {
        return getString("app_course_previous", defaultValue);
    }

    public String getApp_course_quiz_already_attempted(String defaultValue) {
        return getString("app_course_quiz_already_attempted", defaultValue);
    }

    public String getApp_course_retake_quiz(String defaultValue) {
        return getString("app_course_retake_quiz", defaultValue);
    }

    public String getApp_course_score(String defaultValue) {
        return getString("app_course_score", defaultValue);
    }

    public String getApp_course_start_feedback(String defaultValue) {
        return getString("app_course_start_feedback", defaultValue);
    }

    public String getApp_course_time_limit_for_quiz_is_up(String defaultValue) {
        return getString("app_course_time_limit_for_quiz_is_up", defaultValue);
    }

    /**
     * The full long key must match character for character; a shorter server key such as
     * "app_course_time_limit_for_quiz_is_up" feeds only getApp_course_time_limit_for_quiz_is_up.
     */
    public String getApp_course_time_limit_for_quiz_is_up_your_quiz_timer_will_restart_in_your_next_attempt(String defaultValue) {
        return getString("app_course_time_limit_for_quiz_is_up_your_quiz_timer_will_restart_in_your_next_attempt", defaultValue);
    }

    public String getApp_course_total_score(String defaultValue) {
        return getString("app_course_total_score", defaultValue);
    }

    public String getApp_custom_todo_attachments(String defaultValue) {
        return getString("app_custom_todo_attachments", defaultValue);
    }

    public String getApp_custom_todo_deadline(String defaultValue) {
        return getString("app_custom_todo_deadline", defaultValue);
    }

    public String getApp_custom_todo_description(String defaultValue) {
        return getString("app_custom_todo_description", defaultValue);
    }

    public String getApp_custom_todo_managers_reply(String defaultValue) {
        return getString("app_custom_todo_managers_reply", defaultValue);
    }

    public String getApp_custom_todo_max_attachment_limit_reached(String defaultValue) {
        return getString("app_custom_todo_max_attachment_limit_reached", defaultValue);
    }

    public String getApp_custom_todo_press_and_hold_mic_button_to_record_with_max_1_min(String defaultValue) {
        return getString("app_custom_todo_press_and_hold_mic_button_to_record_with_max_1_min", defaultValue);
    }

    public String getApp_custom_todo_record_audio(String defaultValue) {
        return getString("app_custom_todo_record_audio", defaultValue);
    }

    public String getApp_custom_todo_subject(String defaultValue) {
        return getString("app_custom_todo_subject", defaultValue);
    }

    public String getApp_custom_todo_type_here(String defaultValue) {
        return getString("app_custom_todo_type_here", defaultValue);
    }

    /**
     * The text is returned unchanged; getString does no formatting or placeholder filling.
     */
    public String getApp_custom_todo_upto(String defaultValue) {
        return getString("app_custom_todo_upto", defaultValue);
    }

    public String getApp_custom_todo_your_reply(String defaultValue) {
        return getString("app_custom_todo_your_reply", defaultValue);
    }

    public String getApp_developer_mode(String defaultValue) {
        return getString("app_developer_mode", defaultValue);
    }

    public String getApp_discussion_forum_are_you_sure_to_delete_this_comment(String defaultValue) {
        return getString("app_discussion_forum_are_you_sure_to_delete_this_comment", defaultValue);
    }

    public String getApp_discussion_forum_are_you_sure_to_report_comment_as_abuse(String defaultValue) {
        return getString("app_discussion_forum_are_you_sure_to_report_comment_as_abuse", defaultValue);
    }

    public String getApp_discussion_forum_choose_option(String defaultValue) {
        return getString("app_discussion_forum_choose_option", defaultValue);
    }

    public String getApp_discussion_forum_create_post(String defaultValue) {
        return getString("app_discussion_forum_create_post", defaultValue);
    }

    public String getApp_discussion_forum_latest(String defaultValue) {
        return getString("app_discussion_forum_latest", defaultValue);
    }

    public String getApp_discussion_forum_max_upload_file_size_limit_exceeded(String defaultValue) {
        return getString("app_discussion_forum_max_upload_file_size_limit_exceeded", defaultValue);
    }

    public String getApp_discussion_forum_please_type_or_attach_something_first(String defaultValue) {
        return getString("app_discussion_forum_please_type_or_attach_something_first", defaultValue);
    }

    public String getApp_discussion_forum_search(String defaultValue) {
        return getString("app_discussion_forum_search", defaultValue);
    }

    public String getApp_discussion_forum_take_a_photo(String defaultValue) {
        return getString("app_discussion_forum_take_a_photo", defaultValue);
    }

    public String getApp_discussion_forum_take_a_video(String defaultValue) {
        return getString("app_discussion_forum_take_a_video", defaultValue);
    }

    public String getApp_discussion_forum_this_section_is_empty(String defaultValue) {
        return getString("app_discussion_forum_this_section_is_empty", defaultValue);
    }

    public String getApp_discussion_forum_trending(String defaultValue) {
        return getString("app_discussion_forum_trending", defaultValue);
    }

    public String getApp_discussion_forum_type_your_comment(String defaultValue) {
        return getString("app_discussion_forum_type_your_comment", defaultValue);
    }

    public String getApp_discussion_forum_upload_photo_from_gallery(String defaultValue) {
        return getString("app_discussion_forum_upload_photo_from_gallery", defaultValue);
    }

    public String getApp_discussion_forum_upload_video_from_gallery(String defaultValue) {
        return getString("app_discussion_forum_upload_video_from_gallery", defaultValue);
    }

    /**
     * If the server's language data lacks this key, or sends it as JSON null, the caller's default
     * is shown.
     */
    public String getApp_do_you_want_to_exit(String defaultValue) {
        return getString("app_do_you_want_to_exit", defaultValue);
    }

    public String getApp_documents(String defaultValue) {
        return getString("app_documents", defaultValue);
    }

    public String getApp_done(String defaultValue) {
        return getString("app_done", defaultValue);
    }

    public String getApp_event_about_the_event(String defaultValue) {
        return getString("app_event_about_the_event", defaultValue);
    }

    public String getApp_event_accept(String defaultValue) {
        return getString("app_event_accept", defaultValue);
    }

    public String getApp_event_accepted(String defaultValue) {
        return getString("app_event_accepted", defaultValue);
    }

    public String getApp_event_added_to_calendar(String defaultValue) {
        return getString("app_event_added_to_calendar", defaultValue);
    }

    public String getApp_event_added_to_calendar_error(String defaultValue) {
        return getString("app_event_added_to_calendar_error", defaultValue);
    }

    public String getApp_event_attendance_already_marked(String defaultValue) {
        return getString("app_event_attendance_already_marked", defaultValue);
    }

    public String getApp_event_attendance_marked(String defaultValue) {
        return getString("app_event_attendance_marked", defaultValue);
    }

    public String getApp_event_attendance_qr_code_scanner(String defaultValue) {
        return getString("app_event_attendance_qr_code_scanner", defaultValue);
    }

    public String getApp_event_decline(String defaultValue) {
        return getString("app_event_decline", defaultValue);
    }

    public String getApp_event_decline_reason(String defaultValue) {
        return getString("app_event_decline_reason", defaultValue);
    }

    public String getApp_event_declined(String defaultValue) {
        return getString("app_event_declined", defaultValue);
    }

    public String getApp_event_end(String defaultValue) {
        return getString("app_event_end", defaultValue);
    }

    public String getApp_event_expired(String defaultValue) {
        return getString("app_event_expired", defaultValue);
    }

    public String getApp_event_invited(String defaultValue) {
        return getString("app_event_invited", defaultValue);
    }

    public String getApp_event_others(String defaultValue) {
        return getString("app_event_others", defaultValue);
    }

    public String getApp_event_please_enter_reason(String defaultValue) {
        return getString("app_event_please_enter_reason", defaultValue);
    }

    public String getApp_event_share_to(String defaultValue) {
        return getString("app_event_share_to", defaultValue);
    }

    public String getApp_event_start(String defaultValue) {
        return getString("app_event_start", defaultValue);
    }

    public String getApp_event_you_have_declined_this_event(String defaultValue) {
        return getString("app_event_you_have_declined_this_event", defaultValue);
    }

    public String getApp_feedback(String defaultValue) {
        return getString("app_feedback", defaultValue);
    }

    public String getApp_file_downloaded(String defaultValue) {
        return getString("app_file_downloaded", defaultValue);
    }

    public String getApp_file_not_available(String defaultValue) {
        return getString("app_file_not_available", defaultValue);
    }

    public String getApp_home_page_empty_msg(String defaultValue) {
        return getString("app_home_page_empty_msg", defaultValue);
    }

    public String getApp_image(String defaultValue) {
        return getString("app_image", defaultValue);
    }

    public String getApp_in_progress(String defaultValue) {
        return getString("app_in_progress", defaultValue);
    }

    public String getApp_invalid_file(String defaultValue) {
        return getString("app_invalid_file", defaultValue);
    }

    public String getApp_leaderboard_description(String defaultValue) {
        return getString("app_leaderboard_description", defaultValue);
    }

    public String getApp_leaderboard_points(String defaultValue) {
        return getString("app_leaderboard_points", defaultValue);
    }

    public String getApp_leaderboard_points_system(String defaultValue) {
        return getString("app_leaderboard_points_system", defaultValue);
    }

    public String getApp_leaderboard_points_to_go(String defaultValue) {
        return getString("app_leaderboard_points_to_go", defaultValue);
    }

    public String getApp_leaderboard_rank(String defaultValue) {
        return getString("app_leaderboard_rank", defaultValue);
    }

    public String getApp_leaderboard_you(String defaultValue) {
        return getString("app_leaderboard_you", defaultValue);
    }

    /**
     * Loader texts are looked up on each call, so a dataSetter run between two calls changes what
     * the second call returns.
     */
    public String getApp_loader_please_wait(String defaultValue) {
        return getString("app_loader_please_wait", defaultValue);
    }

    public String getApp_loader_refreshing(String defaultValue) {
        return getString("app_loader_refreshing", defaultValue);
    }

    public String getApp_loader_requesting(String defaultValue) {
        return getString("app_loader_requesting", defaultValue);
    }

    public String getApp_loader_submitting(String defaultValue) {
        return getString("app_loader_submitting", defaultValue);
    }

    public String getApp_loader_uploading(String defaultValue) {
        return getString("app_loader_uploading", defaultValue);
    }

    public String getApp_logout(String defaultValue) {
        return getString("app_logout", defaultValue);
    }

    public String getApp_new_update_is_available(String defaultValue) {
        return getString("app_new_update_is_available", defaultValue);
    }

    public String getApp_next(String defaultValue) {
        return getString("app_next", defaultValue);
    }

    /**
     * Read from "app_no", not from "app_alert_no"; one key holding a text does not supply the
     * other.
     */
    public String getApp_no(String defaultValue) {
        return getString("app_no", defaultValue);
    }

    public String getApp_ok(String defaultValue) {
        return getString("app_ok", defaultValue);
    }

    public String getApp_operation_timeout(String defaultValue) {
        return getString("app_operation_timeout", defaultValue);
    }

    public String getApp_pending(String defaultValue) {
        return getString("app_pending", defaultValue);
    }

    public String getApp_please_add_subject(String defaultValue) {
        return getString("app_please_add_subject", defaultValue);
    }

    public String getApp_please_download_again_by_clicking_download(String defaultValue) {
        return getString("app_please_download_again_by_clicking_download", defaultValue);
    }

    public String getApp_please_enter_developer_password_to_enable_it(String defaultValue) {
        return getString("app_please_enter_developer_password_to_enable_it", defaultValue);
    }

    public String getApp_please_select_subject(String defaultValue) {
        return getString("app_please_select_subject", defaultValue);
    }

    public String getApp_please_try_again(String defaultValue) {
        return getString("app_please_try_again", defaultValue);
    }

    public String getApp_please_try_again_in_few_minutes(String defaultValue) {
        return getString("app_please_try_again_in_few_minutes", defaultValue);
    }

    public String getApp_please_update_the_application(String defaultValue) {
        return getString("app_please_update_the_application", defaultValue);
    }

    public String getApp_previous(String defaultValue) {
        return getString("app_previous", defaultValue);
    }

    public String getApp_product_portfolio_company_name(String defaultValue) {
        return getString("app_product_portfolio_company_name", defaultValue);
    }

    public String getApp_product_portfolio_content_refreshed(String defaultValue) {
        return getString("app_product_portfolio_content_refreshed", defaultValue);
    }

    public String getApp_product_portfolio_declaration_form(String defaultValue) {
        return getString("app_product_portfolio_declaration_form", defaultValue);
    }

    public String getApp_product_portfolio_email_address(String defaultValue) {
        return getString("app_product_portfolio_email_address", defaultValue);
    }

    public String getApp_product_portfolio_marketing_brochure(String defaultValue) {
        return getString("app_product_portfolio_marketing_brochure", defaultValue);
    }

    public String getApp_product_portfolio_name(String defaultValue) {
        return getString("app_product_portfolio_name", defaultValue);
    }

    public String getApp_product_portfolio_no_content_found(String defaultValue) {
        return getString("app_product_portfolio_no_content_found", defaultValue);
    }

    public String getApp_product_portfolio_phone(String defaultValue) {
        return getString("app_product_portfolio_phone", defaultValue);
    }

    public String getApp_product_portfolio_please_enter_email_address(String defaultValue) {
        return getString("app_product_portfolio_please_enter_email_address", defaultValue);
    }

    public String getApp_product_portfolio_please_enter_name(String defaultValue) {
        return getString("app_product_portfolio_please_enter_name", defaultValue);
    }

    public String getApp_product_portfolio_please_enter_valid_email_address(String defaultValue) {
        return getString("app_product_portfolio_please_enter_valid_email_address", defaultValue);
    }

    public String getApp_product_portfolio_please_enter_valid_mobile_number(String defaultValue) {
        return getString("app_product_portfolio_please_enter_valid_mobile_number", defaultValue);
    }

    public String getApp_product_portfolio_please_select_atleast_one_file(String defaultValue) {
        return getString("app_product_portfolio_please_select_atleast_one_file", defaultValue);
    }

    public String getApp_product_portfolio_remarks(String defaultValue) {
        return getString("app_product_portfolio_remarks", defaultValue);
    }

    public String getApp_product_portfolio_send(String defaultValue) {
        return getString("app_product_portfolio_send", defaultValue);
    }

    public String getApp_product_portfolio_send_email(String defaultValue) {
        return getString("app_product_portfolio_send_email", defaultValue);
    }

    public String getApp_product_portfolio_you_can_add_multiple_emails_separated_by_comma(String defaultValue) {
        return getString("app_product_portfolio_you_can_add_multiple_emails_separated_by_comma", defaultValue);
    }

    public String getApp_profile(String defaultValue) {
        return getString("app_profile", defaultValue);
    }

    /**
     * The key is looked up exactly as spelled here, with "rq", so the server must use the same
     * spelling for its text to be shown.
     */
    public String getApp_profile_get_the_rq_code_scanned_by_your_trainer(String defaultValue) {
        return getString("app_profile_get_the_rq_code_scanned_by_your_trainer", defaultValue);
    }

    /**
     * "app_qrcode" is a separate key from the scanner and profile texts; none of them falls back
     * to another.
     */
    public String getApp_qrcode(String defaultValue) {
        return getString("app_qrcode", defaultValue);
    }

    public String getApp_question(String defaultValue) {
        return getString("app_question", defaultValue);
    }

    public String getApp_question_bank_please_answer_all_questions_to_continue(String defaultValue) {
        return getString("app_question_bank_please_answer_all_questions_to_continue", defaultValue);
    }

    public String getApp_quiz(String defaultValue) {
        return getString("app_quiz", defaultValue);
    }

    public String getApp_refresh_button(String defaultValue) {
        return getString("app_refresh_button", defaultValue);
    }

    public String getApp_rejected(String defaultValue) {
        return getString("app_rejected", defaultValue);
    }

    public String getApp_remind_alert_text_all(String defaultValue) {
        return getString("app_remind_alert_text_all", defaultValue);
    }

    public String getApp_remind_all(String defaultValue) {
        return getString("app_remind_all", defaultValue);
    }

    /**
     * Mixed case is kept in the key, capital L included, and must match the server's key exactly.
     */
    public String getApp_select_preferred_Language(String defaultValue) {
        return getString("app_select_preferred_Language", defaultValue);
    }

    public String getApp_select_subject(String defaultValue) {
        return getString("app_select_subject", defaultValue);
    }

    public String getApp_submit(String defaultValue) {
        return getString("app_submit", defaultValue);
    }

    public String getApp_submitted(String defaultValue) {
        return getString("app_submitted", defaultValue);
    }

    public String getApp_update(String defaultValue) {
        return getString("app_update", defaultValue);
    }

    public String getApp_upload_image(String defaultValue) {
        return getString("app_upload_image", defaultValue);
    }

    public String getApp_upload_profile_photo(String defaultValue) {
        return getString("app_upload_profile_photo", defaultValue);
    }

    public String getApp_upload_video(String defaultValue) {
        return getString("app_upload_video", defaultValue);
    }

    public String getApp_video(String defaultValue) {
        return getString("app_video", defaultValue);
    }

    /**
     * Keys sharing a prefix are independent: "app_welcome", "app_welcome_desc" and
     * "app_welcome_to" are each looked up alone, with no fallback from one to another.
     */
    public String getApp_welcome(String defaultValue) {
        return getString("app_welcome", defaultValue);
    }

    public String getApp_welcome_desc(String defaultValue) {
        return getString("app_welcome_desc", defaultValue);
    }

    public String getApp_welcome_to(String defaultValue) {
        return getString("app_welcome_to", defaultValue);
    }

    /**
     * Same lookup as every other getter. A missing or empty "app_yes" returns the given default,
     * for example getApp_yes("Yes") gives "Yes".
     */
    public String getApp_yes(String defaultValue) {
        return getString("app_yes", defaultValue);
    }
}
