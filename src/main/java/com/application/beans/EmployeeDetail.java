/*
 * Turns one server JSON object describing an employee into an in-memory record, and can then copy
 * part of that record into the app's stored preferences. The JSON constructor copies each known
 * key as a string and, when a Languages array is present, passes it to setLanguages. setLanguages
 * writes the raw language JSON to preferences and rebuilds the AppLanguage list from it.
 * setUserDetailsAppPreferences reads the fields as they stand, so it only makes sense after they
 * are filled; it writes the usable values, stamps the update time, settles the stored MPin and
 * finally marks the details as saved. Parse and write failures are printed and swallowed
 * throughout, so callers never see an exception.
 */
package com.application.beans;

import android.text.TextUtils;

import com.application.utils.ApplicationLoader;

import java.util.ArrayList;

import unnamed.AppUtils2;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

/**
 * Holds the profile as plain strings rather than typed values, so numbers, dates and yes/no flags
 * all keep the text the server sent, and each reader decides how to interpret them.
 */
public class EmployeeDetail {

    /**
     * Every String field starts as "", so an object from either constructor returns "" rather than
     * null for a key the server left out or sent as JSON null; only the setters at the end can put
     * null back in.
     */
    private String EmployeeID = "";
    private String EmployeeName = "";
    private String CountryID = "";
    private String EmployeeMobileNumber = "";
    private String EmployeeEmailAddress = "";
    private String EmployeeEmployeeID = "";
    private String EmployeeDateOfJoining = "";
    private String EmployeeDateOfBirth = "";
    private String LOBID = "";
    private String LOCID = "";
    private String CCID = "";
    private String EmployeeFunction = "";
    private String EmployeeNewRole = "";
    private String EmployeeBusinessSegment = "";
    private String EmployeeDivision = "";
    private String EmployeeGrade = "";
    private String EmployeeGender = "";
    private String EmployeeProfilePictureURL = "";
    private String EmployeeLoginDeviceType = "";
    private String EmployeeDeviceManufacturer = "";
    private String EmployeeMPin = "";
    private String EmployeeQRCodeURL = "";
    private String EmployeeType = "";
    private String IsTest = "";
    private String EmployeeLastActivityAt = "";
    private String EmployeeFirstLogin = "";
    private String IsAppFeedbackGiven = "";
    private String EmployeeRegion = "";
    private String EmployeeState = "";
    private String EmployeeCity = "";
    private String EmployeeStoreName = "";
    private String EmployeeAreaTrainerID = "";
    private String EmployeeClusterManagerID = "";
    private String EmployeeBrand = "";
    private String EmployeeBrand1 = "";
    private String EmployeeBrand2 = "";
    private String EmployeeChannel = "";
    private String EmployeeLocation = "";
    private String EmployeeZone = "";
    private String EmployeeManagerEmailAddress = "";
    private String EmployeeBuyerNumber = "";
    private String EmployeeRSM = "";
    private String EmployeeASM = "";
    private String EmployeePOSCode = "";
    private String EmployeeStatus = "";
    private String EmployeeSupervisor = "";
    private String EmployeeSubSection = "";
    private String EmployeeStore = "";
    private String EmployeeDataSource = "";
    /**
     * Kept as text; setUserDetailsAppPreferences later reads it with Boolean.parseBoolean, so only
     * "true" in any letter case counts as set.
     */
    private String IsSetMPin = "";
    private String EmployeeManagerName = "";
    private String EmployeeRole = "";
    private String EmployeeDesignation = "";
    private String IsBlocked = "";
    private String ScorePoints = "";
    private String BadgeName = "";
    private String BadgeImage = "";
    private String ShowLanguageSelection = "";
    private String ShowLanguageSelectionPopup = "";
    private String SelectedLanguageID = "";
    /**
     * Starts empty, and this one list object is reused: setLanguages clears and refills it in
     * place, and getLanguages returns this same instance.
     */
    private ArrayList<AppLanguage> Languages = new ArrayList<>();

    /**
     * Leaves every field at its default: no language list is built and nothing is written to
     * preferences, unlike the JSON constructor when a Languages array is present.
     */
    public EmployeeDetail() {
    }

    public EmployeeDetail(JsonObject responseBean) {
        // One try wraps every copy, so the first failure stops all the copies after it. Fields
        // read before it keep their parsed values and those after it stay "". Gson's getAsString
        // rejects an object value, for example. A null responseBean fails on the first has() call
        // and leaves every default.
        try {
            // The has and isJsonNull checks together mean a missing key and an explicit null both
            // keep "". getAsString turns a JSON number or boolean into its text, so 5 becomes "5"
            // and true becomes "true".
            if (responseBean.has("EmployeeID") && !responseBean.get("EmployeeID").isJsonNull()) {
                EmployeeID = responseBean.get("EmployeeID").getAsString();
            }
            if (responseBean.has("EmployeeName") && !responseBean.get("EmployeeName").isJsonNull()) {
                EmployeeName = responseBean.get("EmployeeName").getAsString();
            }
            if (responseBean.has("CountryID") && !responseBean.get("CountryID").isJsonNull()) {
                CountryID = responseBean.get("CountryID").getAsString();
            }
            if (responseBean.has("EmployeeMobileNumber") && !responseBean.get("EmployeeMobileNumber").isJsonNull()) {
                EmployeeMobileNumber = responseBean.get("EmployeeMobileNumber").getAsString();
            }
            if (responseBean.has("EmployeeEmailAddress") && !responseBean.get("EmployeeEmailAddress").isJsonNull()) {
                EmployeeEmailAddress = responseBean.get("EmployeeEmailAddress").getAsString();
            }
            if (responseBean.has("EmployeeEmployeeID") && !responseBean.get("EmployeeEmployeeID").isJsonNull()) {
                EmployeeEmployeeID = responseBean.get("EmployeeEmployeeID").getAsString();
            }
            if (responseBean.has("EmployeeDateOfJoining") && !responseBean.get("EmployeeDateOfJoining").isJsonNull()) {
                EmployeeDateOfJoining = responseBean.get("EmployeeDateOfJoining").getAsString();
            }
            if (responseBean.has("EmployeeDateOfBirth") && !responseBean.get("EmployeeDateOfBirth").isJsonNull()) {
                EmployeeDateOfBirth = responseBean.get("EmployeeDateOfBirth").getAsString();
            }
            if (responseBean.has("LOBID") && !responseBean.get("LOBID").isJsonNull()) {
                LOBID = responseBean.get("LOBID").getAsString();
            }
            if (responseBean.has("LOCID") && !responseBean.get("LOCID").isJsonNull()) {
                LOCID = responseBean.get("LOCID").getAsString();
            }
            if (responseBean.has("CCID") && !responseBean.get("CCID").isJsonNull()) {
                CCID = responseBean.get("CCID").getAsString();
            }
            if (responseBean.has("EmployeeFunction") && !responseBean.get("EmployeeFunction").isJsonNull()) {
                EmployeeFunction = responseBean.get("EmployeeFunction").getAsString();
            }
            if (responseBean.has("EmployeeNewRole") && !responseBean.get("EmployeeNewRole").isJsonNull()) {
                EmployeeNewRole = responseBean.get("EmployeeNewRole").getAsString();
            }
            if (responseBean.has("EmployeeBusinessSegment") && !responseBean.get("EmployeeBusinessSegment").isJsonNull()) {
                EmployeeBusinessSegment = responseBean.get("EmployeeBusinessSegment").getAsString();
            }
            if (responseBean.has("EmployeeDivision") && !responseBean.get("EmployeeDivision").isJsonNull()) {
                EmployeeDivision = responseBean.get("EmployeeDivision").getAsString();
            }
            if (responseBean.has("EmployeeGrade") && !responseBean.get("EmployeeGrade").isJsonNull()) {
                EmployeeGrade = responseBean.get("EmployeeGrade").getAsString();
            }
            if (responseBean.has("EmployeeGender") && !responseBean.get("EmployeeGender").isJsonNull()) {
                EmployeeGender = responseBean.get("EmployeeGender").getAsString();
            }
            if (responseBean.has("EmployeeProfilePictureURL") && !responseBean.get("EmployeeProfilePictureURL").isJsonNull()) {
                EmployeeProfilePictureURL = responseBean.get("EmployeeProfilePictureURL").getAsString();
            }
            if (responseBean.has("EmployeeLoginDeviceType") && !responseBean.get("EmployeeLoginDeviceType").isJsonNull()) {
                EmployeeLoginDeviceType = responseBean.get("EmployeeLoginDeviceType").getAsString();
            }
            if (responseBean.has("EmployeeDeviceManufacturer") && !responseBean.get("EmployeeDeviceManufacturer").isJsonNull()) {
                EmployeeDeviceManufacturer = responseBean.get("EmployeeDeviceManufacturer").getAsString();
            }
            // The value is kept as received; whether it reaches preferences is decided later by
            // IsSetMPin in setUserDetailsAppPreferences.
            if (responseBean.has("EmployeeMPin") && !responseBean.get("EmployeeMPin").isJsonNull()) {
                EmployeeMPin = responseBean.get("EmployeeMPin").getAsString();
            }
            if (responseBean.has("EmployeeQRCodeURL") && !responseBean.get("EmployeeQRCodeURL").isJsonNull()) {
                EmployeeQRCodeURL = responseBean.get("EmployeeQRCodeURL").getAsString();
            }
            if (responseBean.has("EmployeeType") && !responseBean.get("EmployeeType").isJsonNull()) {
                EmployeeType = responseBean.get("EmployeeType").getAsString();
            }
            if (responseBean.has("IsTest") && !responseBean.get("IsTest").isJsonNull()) {
                IsTest = responseBean.get("IsTest").getAsString();
            }
            if (responseBean.has("EmployeeLastActivityAt") && !responseBean.get("EmployeeLastActivityAt").isJsonNull()) {
                EmployeeLastActivityAt = responseBean.get("EmployeeLastActivityAt").getAsString();
            }
            if (responseBean.has("EmployeeFirstLogin") && !responseBean.get("EmployeeFirstLogin").isJsonNull()) {
                EmployeeFirstLogin = responseBean.get("EmployeeFirstLogin").getAsString();
            }
            if (responseBean.has("IsAppFeedbackGiven") && !responseBean.get("IsAppFeedbackGiven").isJsonNull()) {
                IsAppFeedbackGiven = responseBean.get("IsAppFeedbackGiven").getAsString();
            }
            if (responseBean.has("EmployeeRegion") && !responseBean.get("EmployeeRegion").isJsonNull()) {
                EmployeeRegion = responseBean.get("EmployeeRegion").getAsString();
            }
            if (responseBean.has("EmployeeState") && !responseBean.get("EmployeeState").isJsonNull()) {
                EmployeeState = responseBean.get("EmployeeState").getAsString();
            }
            if (responseBean.has("EmployeeCity") && !responseBean.get("EmployeeCity").isJsonNull()) {
                EmployeeCity = responseBean.get("EmployeeCity").getAsString();
            }
            if (responseBean.has("EmployeeStoreName") && !responseBean.get("EmployeeStoreName").isJsonNull()) {
                EmployeeStoreName = responseBean.get("EmployeeStoreName").getAsString();
            }
            if (responseBean.has("EmployeeAreaTrainerID") && !responseBean.get("EmployeeAreaTrainerID").isJsonNull()) {
                EmployeeAreaTrainerID = responseBean.get("EmployeeAreaTrainerID").getAsString();
            }
            if (responseBean.has("EmployeeClusterManagerID") && !responseBean.get("EmployeeClusterManagerID").isJsonNull()) {
                EmployeeClusterManagerID = responseBean.get("EmployeeClusterManagerID").getAsString();
            }
            if (responseBean.has("EmployeeBrand") && !responseBean.get("EmployeeBrand").isJsonNull()) {
                EmployeeBrand = responseBean.get("EmployeeBrand").getAsString();
            }
            if (responseBean.has("EmployeeBrand1") && !responseBean.get("EmployeeBrand1").isJsonNull()) {
                EmployeeBrand1 = responseBean.get("EmployeeBrand1").getAsString();
            }
            if (responseBean.has("EmployeeBrand2") && !responseBean.get("EmployeeBrand2").isJsonNull()) {
                EmployeeBrand2 = responseBean.get("EmployeeBrand2").getAsString();
            }
            if (responseBean.has("EmployeeChannel") && !responseBean.get("EmployeeChannel").isJsonNull()) {
                EmployeeChannel = responseBean.get("EmployeeChannel").getAsString();
            }
            if (responseBean.has("EmployeeLocation") && !responseBean.get("EmployeeLocation").isJsonNull()) {
                EmployeeLocation = responseBean.get("EmployeeLocation").getAsString();
            }
            if (responseBean.has("EmployeeZone") && !responseBean.get("EmployeeZone").isJsonNull()) {
                EmployeeZone = responseBean.get("EmployeeZone").getAsString();
            }
            if (responseBean.has("EmployeeManagerEmailAddress") && !responseBean.get("EmployeeManagerEmailAddress").isJsonNull()) {
                EmployeeManagerEmailAddress = responseBean.get("EmployeeManagerEmailAddress").getAsString();
            }
            if (responseBean.has("EmployeeBuyerNumber") && !responseBean.get("EmployeeBuyerNumber").isJsonNull()) {
                EmployeeBuyerNumber = responseBean.get("EmployeeBuyerNumber").getAsString();
            }
            if (responseBean.has("EmployeeRSM") && !responseBean.get("EmployeeRSM").isJsonNull()) {
                EmployeeRSM = responseBean.get("EmployeeRSM").getAsString();
            }
            if (responseBean.has("EmployeeASM") && !responseBean.get("EmployeeASM").isJsonNull()) {
                EmployeeASM = responseBean.get("EmployeeASM").getAsString();
            }
            if (responseBean.has("EmployeePOSCode") && !responseBean.get("EmployeePOSCode").isJsonNull()) {
                EmployeePOSCode = responseBean.get("EmployeePOSCode").getAsString();
            }
            if (responseBean.has("EmployeeStatus") && !responseBean.get("EmployeeStatus").isJsonNull()) {
                EmployeeStatus = responseBean.get("EmployeeStatus").getAsString();
            }
            if (responseBean.has("EmployeeSupervisor") && !responseBean.get("EmployeeSupervisor").isJsonNull()) {
                EmployeeSupervisor = responseBean.get("EmployeeSupervisor").getAsString();
            }
            if (responseBean.has("EmployeeSubSection") && !responseBean.get("EmployeeSubSection").isJsonNull()) {
                EmployeeSubSection = responseBean.get("EmployeeSubSection").getAsString();
            }
            if (responseBean.has("EmployeeStore") && !responseBean.get("EmployeeStore").isJsonNull()) {
                EmployeeStore = responseBean.get("EmployeeStore").getAsString();
            }
            if (responseBean.has("EmployeeDataSource") && !responseBean.get("EmployeeDataSource").isJsonNull()) {
                EmployeeDataSource = responseBean.get("EmployeeDataSource").getAsString();
            }
            if (responseBean.has("IsSetMPin") && !responseBean.get("IsSetMPin").isJsonNull()) {
                IsSetMPin = responseBean.get("IsSetMPin").getAsString();
            }
            if (responseBean.has("EmployeeManagerName") && !responseBean.get("EmployeeManagerName").isJsonNull()) {
                EmployeeManagerName = responseBean.get("EmployeeManagerName").getAsString();
            }
            if (responseBean.has("EmployeeRole") && !responseBean.get("EmployeeRole").isJsonNull()) {
                EmployeeRole = responseBean.get("EmployeeRole").getAsString();
            }
            if (responseBean.has("EmployeeDesignation") && !responseBean.get("EmployeeDesignation").isJsonNull()) {
                EmployeeDesignation = responseBean.get("EmployeeDesignation").getAsString();
            }
            if (responseBean.has("IsBlocked") && !responseBean.get("IsBlocked").isJsonNull()) {
                IsBlocked = responseBean.get("IsBlocked").getAsString();
            }
            if (responseBean.has("ScorePoints") && !responseBean.get("ScorePoints").isJsonNull()) {
                ScorePoints = responseBean.get("ScorePoints").getAsString();
            }
            if (responseBean.has("BadgeName") && !responseBean.get("BadgeName").isJsonNull()) {
                BadgeName = responseBean.get("BadgeName").getAsString();
            }
            if (responseBean.has("BadgeImage") && !responseBean.get("BadgeImage").isJsonNull()) {
                BadgeImage = responseBean.get("BadgeImage").getAsString();
            }
            if (responseBean.has("ShowLanguageSelection") && !responseBean.get("ShowLanguageSelection").isJsonNull()) {
                ShowLanguageSelection = responseBean.get("ShowLanguageSelection").getAsString();
            }
            if (responseBean.has("ShowLanguageSelectionPopup") && !responseBean.get("ShowLanguageSelectionPopup").isJsonNull()) {
                ShowLanguageSelectionPopup = responseBean.get("ShowLanguageSelectionPopup").getAsString();
            }
            if (responseBean.has("SelectedLanguageID") && !responseBean.get("SelectedLanguageID").isJsonNull()) {
                SelectedLanguageID = responseBean.get("SelectedLanguageID").getAsString();
            }
            // Languages is taken only when it is an array, so a string or object under that key
            // leaves the list empty. The array is turned back into text because setLanguages both
            // stores that text in preferences and reparses it. Building this object from JSON
            // therefore also overwrites the stored language list as a side effect.
            if (responseBean.has("Languages") && !responseBean.get("Languages").isJsonNull() && responseBean.get("Languages").isJsonArray()) {
                setLanguages(responseBean.get("Languages").getAsJsonArray().toString());
            }

        } catch (Exception e) {
            // Printed rather than rethrown, so a caller always gets an object back, possibly only
            // partly filled.
            e.printStackTrace();
        }
    }

    /**
     * The getters return the stored strings directly, so a key absent from the response reads back
     * as "" rather than null.
     */
    public String getEmployeeID() {
        return EmployeeID;
    }

    public String getEmployeeName() {
        return EmployeeName;
    }

    public String getCountryID() {
        return CountryID;
    }

    public String getEmployeeMobileNumber() {
        return EmployeeMobileNumber;
    }

    public String getEmployeeEmailAddress() {
        return EmployeeEmailAddress;
    }

    public String getEmployeeEmployeeID() {
        return EmployeeEmployeeID;
    }

    public String getEmployeeDateOfJoining() {
        return EmployeeDateOfJoining;
    }

    public String getEmployeeDateOfBirth() {
        return EmployeeDateOfBirth;
    }

    public String getLOBID() {
        return LOBID;
    }

    public String getLOCID() {
        return LOCID;
    }

    public String getCCID() {
        return CCID;
    }

    public String getEmployeeFunction() {
        return EmployeeFunction;
    }

    public String getEmployeeNewRole() {
        return EmployeeNewRole;
    }

    public String getEmployeeBusinessSegment() {
        return EmployeeBusinessSegment;
    }

    public String getEmployeeDivision() {
        return EmployeeDivision;
    }

    public String getEmployeeGrade() {
        return EmployeeGrade;
    }

    public String getEmployeeGender() {
        return EmployeeGender;
    }

    public String getEmployeeProfilePictureURL() {
        return EmployeeProfilePictureURL;
    }

    public String getEmployeeLoginDeviceType() {
        return EmployeeLoginDeviceType;
    }

    public String getEmployeeDeviceManufacturer() {
        return EmployeeDeviceManufacturer;
    }

    public String getEmployeeMPin() {
        return EmployeeMPin;
    }

    public String getEmployeeQRCodeURL() {
        return EmployeeQRCodeURL;
    }

    public String getEmployeeType() {
        return EmployeeType;
    }

    public String getIsTest() {
        return IsTest;
    }

    public String getEmployeeLastActivityAt() {
        return EmployeeLastActivityAt;
    }

    public String getEmployeeFirstLogin() {
        return EmployeeFirstLogin;
    }

    public String getIsAppFeedbackGiven() {
        return IsAppFeedbackGiven;
    }

    public String getEmployeeRegion() {
        return EmployeeRegion;
    }

    public String getEmployeeState() {
        return EmployeeState;
    }

    public String getEmployeeCity() {
        return EmployeeCity;
    }

    public String getEmployeeStoreName() {
        return EmployeeStoreName;
    }

    public String getEmployeeAreaTrainerID() {
        return EmployeeAreaTrainerID;
    }

    public String getEmployeeClusterManagerID() {
        return EmployeeClusterManagerID;
    }

    public String getEmployeeBrand() {
        return EmployeeBrand;
    }

    public String getEmployeeBrand1() {
        return EmployeeBrand1;
    }

    public String getEmployeeBrand2() {
        return EmployeeBrand2;
    }

    public String getEmployeeChannel() {
        return EmployeeChannel;
    }

    public String getEmployeeLocation() {
        return EmployeeLocation;
    }

    public String getEmployeeZone() {
        return EmployeeZone;
    }

    public String getEmployeeManagerEmailAddress() {
        return EmployeeManagerEmailAddress;
    }

    public String getEmployeeBuyerNumber() {
        return EmployeeBuyerNumber;
    }

    public String getEmployeeRSM() {
        return EmployeeRSM;
    }

    public String getEmployeeASM() {
        return EmployeeASM;
    }

    public String getEmployeePOSCode() {
        return EmployeePOSCode;
    }

    public String getEmployeeStatus() {
        return EmployeeStatus;
    }

    public String getEmployeeSupervisor() {
        return EmployeeSupervisor;
    }

    public String getEmployeeSubSection() {
        return EmployeeSubSection;
    }

    public String getEmployeeStore() {
        return EmployeeStore;
    }

    public String getEmployeeDataSource() {
        return EmployeeDataSource;
    }

    public String getIsSetMPin() {
        return IsSetMPin;
    }

    public String getEmployeeManagerName() {
        return EmployeeManagerName;
    }

    public String getEmployeeRole() {
        return EmployeeRole;
    }

    public String getEmployeeDesignation() {
        return EmployeeDesignation;
    }

    public String getIsBlocked() {
        return IsBlocked;
    }

    public String getScorePoints() {
        return ScorePoints;
    }

    public String getBadgeName() {
        return BadgeName;
    }

    public String getBadgeImage() {
        return BadgeImage;
    }

    public String getShowLanguageSelection() {
        return ShowLanguageSelection;
    }

    public String getShowLanguageSelectionPopup() {
        return ShowLanguageSelectionPopup;
    }

    public String getSelectedLanguageID() {
        return SelectedLanguageID;
    }

    /**
     * Returns the live list, not a copy, so a caller that changes it changes this object, and a
     * later setLanguages call changes what that caller holds.
     */
    public ArrayList<AppLanguage> getLanguages() {
        return Languages;
    }

    // Stores the raw JSON in preferences, then rebuilds the language list from it.
    public void setLanguages(String languagesString) {
        // Failures in the steps below are caught at the end of this method, so the method never
        // throws to its caller.
        try {
            // TextUtils.isEmpty is true for both null and "", and either becomes "[]" so that the
            // stored preference is never blank and the parse yields a zero-length array instead of
            // failing.
            if (TextUtils.isEmpty(languagesString)) {
                languagesString = "[]";
            }
            // The preference is written before parsing, so text that is not a valid JSON array is
            // still stored even though the parse on the next step throws.
            ApplicationLoader.getInstance().getPreferences().setAppLanguages(languagesString);
            // A parse error, or JSON that is not an array, throws here, before the clear, so the
            // old list survives unchanged in that case.
            JsonArray languagesJsonArray = JsonParser.parseString(languagesString).getAsJsonArray();
            // Clearing first makes a repeat call replace the list instead of appending to it; two
            // calls with a two-element array leave two entries, not four.
            Languages.clear();
            for (int i = 0; i < languagesJsonArray.size(); i++) {
                AppLanguage appLanguage = new AppLanguage();
                // Each element must be a JSON object; a string or number element throws partway
                // through the loop, leaving only the entries already added before it.
                appLanguage.dataSetter(languagesJsonArray.get(i).getAsJsonObject());
                Languages.add(appLanguage);
            }
        } catch (Exception e) {
            // Printed only; the caller is not told that the list may be stale or partial.
            e.printStackTrace();
        }
    }

    /**
     * Copies a subset of the fields, not all of them, into app preferences; fields such as grade,
     * zone or channel are never written here. It relies on the fields already holding server
     * values, so an object from the no-arg constructor stores nothing but the timestamp, a cleared
     * MPin and the saved flag.
     */
    public void setUserDetailsAppPreferences() {
        try {
            // These locals shadow the fields of the same names; they only hold the getter results,
            // so the checks below test the current field values.
            String EmployeeID = getEmployeeID();
            String EmployeeName = getEmployeeName();
            String EmployeeMobileNumber = getEmployeeMobileNumber();
            String EmployeeEmailAddress = getEmployeeEmailAddress();
            String EmployeeEmployeeID = getEmployeeEmployeeID();
            String EmployeeRole = getEmployeeRole();
            String EmployeeDesignation = getEmployeeDesignation();
            String EmployeeDateOfJoining = getEmployeeDateOfJoining();
            String EmployeeDateOfBirth = getEmployeeDateOfBirth();
            String EmployeeQRCodeURL = getEmployeeQRCodeURL();
            String EmployeeLocation = getEmployeeLocation();
            String EmployeeProfilePictureURL = getEmployeeProfilePictureURL();
            String EmployeeManagerName = getEmployeeManagerName();
            String EmployeeSupervisor = getEmployeeSupervisor();
            String LOBID = getLOBID();
            String IsAppFeedbackGiven = getIsAppFeedbackGiven();
            String EmployeeBrand = getEmployeeBrand();
            String EmployeeStore = getEmployeeStore();
            String ShowLanguageSelection = getShowLanguageSelection();
            String ShowLanguageSelectionPopup = getShowLanguageSelectionPopup();
            String SelectedLanguageID = getSelectedLanguageID();

            // Each guard skips "" and the literal text "null" in any case, such as "NULL", which
            // the constructor can receive as a string value. A skipped field leaves the previously
            // stored preference untouched, so a missing value never erases an old one.
            if (!TextUtils.isEmpty(EmployeeID) && !EmployeeID.equalsIgnoreCase("null")) {
                ApplicationLoader.getInstance().getPreferences().setUserId(EmployeeID);
                ApplicationLoader.getInstance().getPreferences().setUserId(EmployeeID);
                ApplicationLoader.getInstance().getPreferences().setUserId(EmployeeID);
            }
            if (!TextUtils.isEmpty(EmployeeName) && !EmployeeName.equalsIgnoreCase("null")) {
                ApplicationLoader.getInstance().getPreferences().setUserName(EmployeeName);
            }
            if (!TextUtils.isEmpty(EmployeeMobileNumber) && !EmployeeMobileNumber.equalsIgnoreCase("null")) {
                ApplicationLoader.getInstance().getPreferences().setUserMobileNumber(EmployeeMobileNumber);
                ApplicationLoader.getInstance().getPreferences().setUserMobileNumber(EmployeeMobileNumber);
            }
            if (!TextUtils.isEmpty(EmployeeEmailAddress) && !EmployeeEmailAddress.equalsIgnoreCase("null")) {
                ApplicationLoader.getInstance().getPreferences().setUserEmailAddress(EmployeeEmailAddress);
            }
            if (!TextUtils.isEmpty(EmployeeEmployeeID) && !EmployeeEmployeeID.equalsIgnoreCase("null")) {
                ApplicationLoader.getInstance().getPreferences().setUserEmployeeId(EmployeeEmployeeID);
            }
            // The link is written before the download helper is called, and the helper runs only
            // when a usable link is present.
            if (!TextUtils.isEmpty(EmployeeQRCodeURL) && !EmployeeQRCodeURL.equalsIgnoreCase("null")) {
                ApplicationLoader.getInstance().getPreferences().setUserQrCodeImageLink(EmployeeQRCodeURL);
                AppUtils2.downloadAndCacheImage();
            }
            if (!TextUtils.isEmpty(EmployeeDateOfJoining) && !EmployeeDateOfJoining.equalsIgnoreCase("null")) {
                ApplicationLoader.getInstance().getPreferences().setUserDoj(EmployeeDateOfJoining);
            }
            if (!TextUtils.isEmpty(EmployeeDateOfBirth) && !EmployeeDateOfBirth.equalsIgnoreCase("null")) {
                ApplicationLoader.getInstance().getPreferences().setUserDob(EmployeeDateOfBirth);
            }
            if (!TextUtils.isEmpty(EmployeeProfilePictureURL) && !EmployeeProfilePictureURL.equalsIgnoreCase("null")) {
                ApplicationLoader.getInstance().getPreferences().setUserProfileImageLink(EmployeeProfilePictureURL);
            }
            if (!TextUtils.isEmpty(EmployeeSupervisor) && !EmployeeSupervisor.equalsIgnoreCase("null")) {
                ApplicationLoader.getInstance().getPreferences().setEmployeeSupervisor(EmployeeSupervisor);
            }
            if (!TextUtils.isEmpty(EmployeeBrand) && !EmployeeBrand.equalsIgnoreCase("null")) {
                ApplicationLoader.getInstance().getPreferences().setEmployeeBrand(EmployeeBrand);
            }
            if (!TextUtils.isEmpty(EmployeeStore) && !EmployeeStore.equalsIgnoreCase("null")) {
                ApplicationLoader.getInstance().getPreferences().setEmployeeStore(EmployeeStore);
            }
            // LOBID is stored under the user line-of-business preference; the sibling ids LOCID
            // and CCID are not written anywhere in this method.
            if (!TextUtils.isEmpty(LOBID) && !LOBID.equalsIgnoreCase("null")) {
                ApplicationLoader.getInstance().getPreferences().setUserLob(LOBID);
            }
            if (!TextUtils.isEmpty(EmployeeRole) && !EmployeeRole.equalsIgnoreCase("null")) {
                ApplicationLoader.getInstance().getPreferences().setUserRole(EmployeeRole);
            }
            // This flag is only ever turned on here, and only for exactly "1". "0", "true" or ""
            // leave the stored rated state as it was, so a true value is never reset to false by
            // this code.
            if (!TextUtils.isEmpty(IsAppFeedbackGiven) && IsAppFeedbackGiven.equalsIgnoreCase("1")) {
                ApplicationLoader.getInstance().getPreferences().setAppRated(true);
            }
            if (!TextUtils.isEmpty(EmployeeDesignation) && !EmployeeDesignation.equalsIgnoreCase("null")) {
                ApplicationLoader.getInstance().getPreferences().setUserDesignation(EmployeeDesignation);
            }
            if (!TextUtils.isEmpty(EmployeeLocation) && !EmployeeLocation.equalsIgnoreCase("null")) {
                ApplicationLoader.getInstance().getPreferences().setUserLocation(EmployeeLocation);
            }
            // Stored as the raw server text, not converted to a boolean, so readers of that
            // preference see the same string this object holds.
            if (!TextUtils.isEmpty(ShowLanguageSelection) && !ShowLanguageSelection.equalsIgnoreCase("null")) {
                ApplicationLoader.getInstance().getPreferences().setShowLanguageSelection(ShowLanguageSelection);
            }
            if (!TextUtils.isEmpty(SelectedLanguageID) && !SelectedLanguageID.equalsIgnoreCase("null")) {
                ApplicationLoader.getInstance().getPreferences().setSelectedLanguageId(SelectedLanguageID);
            }

            // Written on every run, even when every guarded field above was skipped, so it records
            // when this method ran rather than when any value changed.
            ApplicationLoader.getInstance().getPreferences().setUserDetailsUpdatedAt(System.currentTimeMillis());
            // The inner try keeps a failure in the MPin step from skipping setUserDetailsSaved
            // below.
            try {
                // The MPin is only kept when the server reports it as set; otherwise it is cleared.
                if (Boolean.parseBoolean(getIsSetMPin())) {
                    // For example, IsSetMPin of "true" or "TRUE" stores EmployeeMPin, while "1",
                    // "yes" or "" parse as false and the stored MPin is cleared.
                    ApplicationLoader.getInstance().getPreferences().setUserMpin(getEmployeeMPin());
                } else {
                    ApplicationLoader.getInstance().getPreferences().setUserMpin("");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Set last and reached only when nothing above threw inside the outer try, so a true
            // saved flag means the whole copy ran through.
            ApplicationLoader.getInstance().getPreferences().setUserDetailsSaved(true);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Changes only the in-memory value; preferences see it only when setUserDetailsAppPreferences
     * runs again, which stores it when it is neither empty nor "null".
     */
    public void setSelectedLanguageID(String selectedLanguageID) {
        SelectedLanguageID = selectedLanguageID;
    }

    /**
     * Same as above: in-memory only until setUserDetailsAppPreferences copies it, as raw text,
     * into the show-language-selection preference.
     */
    public void setShowLanguageSelection(String showLanguageSelection) {
        ShowLanguageSelection = showLanguageSelection;
    }

    /**
     * The popup flag is not among the values setUserDetailsAppPreferences stores, so setting it
     * affects only code that reads this object directly.
     */
    public void setShowLanguageSelectionPopup(String showLanguageSelectionPopup) {
        ShowLanguageSelectionPopup = showLanguageSelectionPopup;
    }
}
