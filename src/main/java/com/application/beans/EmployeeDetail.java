package com.application.beans;

import android.text.TextUtils;

import com.application.utils.ApplicationLoader;

import java.util.ArrayList;

import unnamed.AppUtils2;
import unnamed.dr1;
import unnamed.pr1;
import unnamed.sr1;

public class EmployeeDetail {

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
    private ArrayList<AppLanguage> Languages = new ArrayList<>();

    public EmployeeDetail() {
    }

    public EmployeeDetail(pr1 responseBean) {
        try {
            if (responseBean.F("EmployeeID") && !responseBean.A("EmployeeID").p()) {
                EmployeeID = responseBean.A("EmployeeID").j();
            }
            if (responseBean.F("EmployeeName") && !responseBean.A("EmployeeName").p()) {
                EmployeeName = responseBean.A("EmployeeName").j();
            }
            if (responseBean.F("CountryID") && !responseBean.A("CountryID").p()) {
                CountryID = responseBean.A("CountryID").j();
            }
            if (responseBean.F("EmployeeMobileNumber") && !responseBean.A("EmployeeMobileNumber").p()) {
                EmployeeMobileNumber = responseBean.A("EmployeeMobileNumber").j();
            }
            if (responseBean.F("EmployeeEmailAddress") && !responseBean.A("EmployeeEmailAddress").p()) {
                EmployeeEmailAddress = responseBean.A("EmployeeEmailAddress").j();
            }
            if (responseBean.F("EmployeeEmployeeID") && !responseBean.A("EmployeeEmployeeID").p()) {
                EmployeeEmployeeID = responseBean.A("EmployeeEmployeeID").j();
            }
            if (responseBean.F("EmployeeDateOfJoining") && !responseBean.A("EmployeeDateOfJoining").p()) {
                EmployeeDateOfJoining = responseBean.A("EmployeeDateOfJoining").j();
            }
            if (responseBean.F("EmployeeDateOfBirth") && !responseBean.A("EmployeeDateOfBirth").p()) {
                EmployeeDateOfBirth = responseBean.A("EmployeeDateOfBirth").j();
            }
            if (responseBean.F("LOBID") && !responseBean.A("LOBID").p()) {
                LOBID = responseBean.A("LOBID").j();
            }
            if (responseBean.F("LOCID") && !responseBean.A("LOCID").p()) {
                LOCID = responseBean.A("LOCID").j();
            }
            if (responseBean.F("CCID") && !responseBean.A("CCID").p()) {
                CCID = responseBean.A("CCID").j();
            }
            if (responseBean.F("EmployeeFunction") && !responseBean.A("EmployeeFunction").p()) {
                EmployeeFunction = responseBean.A("EmployeeFunction").j();
            }
            if (responseBean.F("EmployeeNewRole") && !responseBean.A("EmployeeNewRole").p()) {
                EmployeeNewRole = responseBean.A("EmployeeNewRole").j();
            }
            if (responseBean.F("EmployeeBusinessSegment") && !responseBean.A("EmployeeBusinessSegment").p()) {
                EmployeeBusinessSegment = responseBean.A("EmployeeBusinessSegment").j();
            }
            if (responseBean.F("EmployeeDivision") && !responseBean.A("EmployeeDivision").p()) {
                EmployeeDivision = responseBean.A("EmployeeDivision").j();
            }
            if (responseBean.F("EmployeeGrade") && !responseBean.A("EmployeeGrade").p()) {
                EmployeeGrade = responseBean.A("EmployeeGrade").j();
            }
            if (responseBean.F("EmployeeGender") && !responseBean.A("EmployeeGender").p()) {
                EmployeeGender = responseBean.A("EmployeeGender").j();
            }
            if (responseBean.F("EmployeeProfilePictureURL") && !responseBean.A("EmployeeProfilePictureURL").p()) {
                EmployeeProfilePictureURL = responseBean.A("EmployeeProfilePictureURL").j();
            }
            if (responseBean.F("EmployeeLoginDeviceType") && !responseBean.A("EmployeeLoginDeviceType").p()) {
                EmployeeLoginDeviceType = responseBean.A("EmployeeLoginDeviceType").j();
            }
            if (responseBean.F("EmployeeDeviceManufacturer") && !responseBean.A("EmployeeDeviceManufacturer").p()) {
                EmployeeDeviceManufacturer = responseBean.A("EmployeeDeviceManufacturer").j();
            }
            if (responseBean.F("EmployeeMPin") && !responseBean.A("EmployeeMPin").p()) {
                EmployeeMPin = responseBean.A("EmployeeMPin").j();
            }
            if (responseBean.F("EmployeeQRCodeURL") && !responseBean.A("EmployeeQRCodeURL").p()) {
                EmployeeQRCodeURL = responseBean.A("EmployeeQRCodeURL").j();
            }
            if (responseBean.F("EmployeeType") && !responseBean.A("EmployeeType").p()) {
                EmployeeType = responseBean.A("EmployeeType").j();
            }
            if (responseBean.F("IsTest") && !responseBean.A("IsTest").p()) {
                IsTest = responseBean.A("IsTest").j();
            }
            if (responseBean.F("EmployeeLastActivityAt") && !responseBean.A("EmployeeLastActivityAt").p()) {
                EmployeeLastActivityAt = responseBean.A("EmployeeLastActivityAt").j();
            }
            if (responseBean.F("EmployeeFirstLogin") && !responseBean.A("EmployeeFirstLogin").p()) {
                EmployeeFirstLogin = responseBean.A("EmployeeFirstLogin").j();
            }
            if (responseBean.F("IsAppFeedbackGiven") && !responseBean.A("IsAppFeedbackGiven").p()) {
                IsAppFeedbackGiven = responseBean.A("IsAppFeedbackGiven").j();
            }
            if (responseBean.F("EmployeeRegion") && !responseBean.A("EmployeeRegion").p()) {
                EmployeeRegion = responseBean.A("EmployeeRegion").j();
            }
            if (responseBean.F("EmployeeState") && !responseBean.A("EmployeeState").p()) {
                EmployeeState = responseBean.A("EmployeeState").j();
            }
            if (responseBean.F("EmployeeCity") && !responseBean.A("EmployeeCity").p()) {
                EmployeeCity = responseBean.A("EmployeeCity").j();
            }
            if (responseBean.F("EmployeeStoreName") && !responseBean.A("EmployeeStoreName").p()) {
                EmployeeStoreName = responseBean.A("EmployeeStoreName").j();
            }
            if (responseBean.F("EmployeeAreaTrainerID") && !responseBean.A("EmployeeAreaTrainerID").p()) {
                EmployeeAreaTrainerID = responseBean.A("EmployeeAreaTrainerID").j();
            }
            if (responseBean.F("EmployeeClusterManagerID") && !responseBean.A("EmployeeClusterManagerID").p()) {
                EmployeeClusterManagerID = responseBean.A("EmployeeClusterManagerID").j();
            }
            if (responseBean.F("EmployeeBrand") && !responseBean.A("EmployeeBrand").p()) {
                EmployeeBrand = responseBean.A("EmployeeBrand").j();
            }
            if (responseBean.F("EmployeeBrand1") && !responseBean.A("EmployeeBrand1").p()) {
                EmployeeBrand1 = responseBean.A("EmployeeBrand1").j();
            }
            if (responseBean.F("EmployeeBrand2") && !responseBean.A("EmployeeBrand2").p()) {
                EmployeeBrand2 = responseBean.A("EmployeeBrand2").j();
            }
            if (responseBean.F("EmployeeChannel") && !responseBean.A("EmployeeChannel").p()) {
                EmployeeChannel = responseBean.A("EmployeeChannel").j();
            }
            if (responseBean.F("EmployeeLocation") && !responseBean.A("EmployeeLocation").p()) {
                EmployeeLocation = responseBean.A("EmployeeLocation").j();
            }
            if (responseBean.F("EmployeeZone") && !responseBean.A("EmployeeZone").p()) {
                EmployeeZone = responseBean.A("EmployeeZone").j();
            }
            if (responseBean.F("EmployeeManagerEmailAddress") && !responseBean.A("EmployeeManagerEmailAddress").p()) {
                EmployeeManagerEmailAddress = responseBean.A("EmployeeManagerEmailAddress").j();
            }
            if (responseBean.F("EmployeeBuyerNumber") && !responseBean.A("EmployeeBuyerNumber").p()) {
                EmployeeBuyerNumber = responseBean.A("EmployeeBuyerNumber").j();
            }
            if (responseBean.F("EmployeeRSM") && !responseBean.A("EmployeeRSM").p()) {
                EmployeeRSM = responseBean.A("EmployeeRSM").j();
            }
            if (responseBean.F("EmployeeASM") && !responseBean.A("EmployeeASM").p()) {
                EmployeeASM = responseBean.A("EmployeeASM").j();
            }
            if (responseBean.F("EmployeePOSCode") && !responseBean.A("EmployeePOSCode").p()) {
                EmployeePOSCode = responseBean.A("EmployeePOSCode").j();
            }
            if (responseBean.F("EmployeeStatus") && !responseBean.A("EmployeeStatus").p()) {
                EmployeeStatus = responseBean.A("EmployeeStatus").j();
            }
            if (responseBean.F("EmployeeSupervisor") && !responseBean.A("EmployeeSupervisor").p()) {
                EmployeeSupervisor = responseBean.A("EmployeeSupervisor").j();
            }
            if (responseBean.F("EmployeeSubSection") && !responseBean.A("EmployeeSubSection").p()) {
                EmployeeSubSection = responseBean.A("EmployeeSubSection").j();
            }
            if (responseBean.F("EmployeeStore") && !responseBean.A("EmployeeStore").p()) {
                EmployeeStore = responseBean.A("EmployeeStore").j();
            }
            if (responseBean.F("EmployeeDataSource") && !responseBean.A("EmployeeDataSource").p()) {
                EmployeeDataSource = responseBean.A("EmployeeDataSource").j();
            }
            if (responseBean.F("IsSetMPin") && !responseBean.A("IsSetMPin").p()) {
                IsSetMPin = responseBean.A("IsSetMPin").j();
            }
            if (responseBean.F("EmployeeManagerName") && !responseBean.A("EmployeeManagerName").p()) {
                EmployeeManagerName = responseBean.A("EmployeeManagerName").j();
            }
            if (responseBean.F("EmployeeRole") && !responseBean.A("EmployeeRole").p()) {
                EmployeeRole = responseBean.A("EmployeeRole").j();
            }
            if (responseBean.F("EmployeeDesignation") && !responseBean.A("EmployeeDesignation").p()) {
                EmployeeDesignation = responseBean.A("EmployeeDesignation").j();
            }
            if (responseBean.F("IsBlocked") && !responseBean.A("IsBlocked").p()) {
                IsBlocked = responseBean.A("IsBlocked").j();
            }
            if (responseBean.F("ScorePoints") && !responseBean.A("ScorePoints").p()) {
                ScorePoints = responseBean.A("ScorePoints").j();
            }
            if (responseBean.F("BadgeName") && !responseBean.A("BadgeName").p()) {
                BadgeName = responseBean.A("BadgeName").j();
            }
            if (responseBean.F("BadgeImage") && !responseBean.A("BadgeImage").p()) {
                BadgeImage = responseBean.A("BadgeImage").j();
            }
            if (responseBean.F("ShowLanguageSelection") && !responseBean.A("ShowLanguageSelection").p()) {
                ShowLanguageSelection = responseBean.A("ShowLanguageSelection").j();
            }
            if (responseBean.F("ShowLanguageSelectionPopup") && !responseBean.A("ShowLanguageSelectionPopup").p()) {
                ShowLanguageSelectionPopup = responseBean.A("ShowLanguageSelectionPopup").j();
            }
            if (responseBean.F("SelectedLanguageID") && !responseBean.A("SelectedLanguageID").p()) {
                SelectedLanguageID = responseBean.A("SelectedLanguageID").j();
            }
            if (responseBean.F("Languages") && !responseBean.A("Languages").p() && responseBean.A("Languages").o()) {
                setLanguages(responseBean.A("Languages").e().toString());
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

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

    public ArrayList<AppLanguage> getLanguages() {
        return Languages;
    }

    // Stores the raw JSON in preferences, then rebuilds the language list from it.
    public void setLanguages(String languagesString) {
        try {
            if (TextUtils.isEmpty(languagesString)) {
                languagesString = "[]";
            }
            ApplicationLoader.getInstance().getPreferences().setLanguagesJson(languagesString);
            dr1 languagesJsonArray = new sr1().a(languagesString).e();
            Languages.clear();
            for (int i = 0; i < languagesJsonArray.size(); i++) {
                AppLanguage appLanguage = new AppLanguage();
                appLanguage.dataSetter(languagesJsonArray.x(i).g());
                Languages.add(appLanguage);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setUserDetailsAppPreferences() {
        try {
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

            if (!TextUtils.isEmpty(EmployeeID) && !EmployeeID.equalsIgnoreCase("null")) {
                ApplicationLoader.getInstance().getPreferences().setUserId(EmployeeID);
                ApplicationLoader.getInstance().getPreferences().setCurrentUserId(EmployeeID);
                ApplicationLoader.getInstance().getPreferences().setLoggedInUserId(EmployeeID);
            }
            if (!TextUtils.isEmpty(EmployeeName) && !EmployeeName.equalsIgnoreCase("null")) {
                ApplicationLoader.getInstance().getPreferences().setUserName(EmployeeName);
            }
            if (!TextUtils.isEmpty(EmployeeMobileNumber) && !EmployeeMobileNumber.equalsIgnoreCase("null")) {
                ApplicationLoader.getInstance().getPreferences().setUserMobileNumber(EmployeeMobileNumber);
                ApplicationLoader.getInstance().getPreferences().setUserPhoneNumber(EmployeeMobileNumber);
            }
            if (!TextUtils.isEmpty(EmployeeEmailAddress) && !EmployeeEmailAddress.equalsIgnoreCase("null")) {
                ApplicationLoader.getInstance().getPreferences().setUserEmailAddress(EmployeeEmailAddress);
            }
            if (!TextUtils.isEmpty(EmployeeEmployeeID) && !EmployeeEmployeeID.equalsIgnoreCase("null")) {
                ApplicationLoader.getInstance().getPreferences().setUserEmployeeId(EmployeeEmployeeID);
            }
            if (!TextUtils.isEmpty(EmployeeQRCodeURL) && !EmployeeQRCodeURL.equalsIgnoreCase("null")) {
                ApplicationLoader.getInstance().getPreferences().setUserQRCodeURL(EmployeeQRCodeURL);
                AppUtils2.downloadAndCacheImage();
            }
            if (!TextUtils.isEmpty(EmployeeDateOfJoining) && !EmployeeDateOfJoining.equalsIgnoreCase("null")) {
                ApplicationLoader.getInstance().getPreferences().setUserDateOfJoining(EmployeeDateOfJoining);
            }
            if (!TextUtils.isEmpty(EmployeeDateOfBirth) && !EmployeeDateOfBirth.equalsIgnoreCase("null")) {
                ApplicationLoader.getInstance().getPreferences().setUserDateOfBirth(EmployeeDateOfBirth);
            }
            if (!TextUtils.isEmpty(EmployeeProfilePictureURL) && !EmployeeProfilePictureURL.equalsIgnoreCase("null")) {
                ApplicationLoader.getInstance().getPreferences().setUserProfilePictureURL(EmployeeProfilePictureURL);
            }
            if (!TextUtils.isEmpty(EmployeeManagerName) && !EmployeeManagerName.equalsIgnoreCase("null")) {
                ApplicationLoader.getInstance().getPreferences().setUserManagerName(EmployeeManagerName);
            }
            if (!TextUtils.isEmpty(EmployeeBrand) && !EmployeeBrand.equalsIgnoreCase("null")) {
                ApplicationLoader.getInstance().getPreferences().setUserBrand(EmployeeBrand);
            }
            if (!TextUtils.isEmpty(EmployeeStore) && !EmployeeStore.equalsIgnoreCase("null")) {
                ApplicationLoader.getInstance().getPreferences().setUserStore(EmployeeStore);
            }
            if (!TextUtils.isEmpty(LOBID) && !LOBID.equalsIgnoreCase("null")) {
                ApplicationLoader.getInstance().getPreferences().setUserLOBID(LOBID);
            }
            if (!TextUtils.isEmpty(EmployeeRole) && !EmployeeRole.equalsIgnoreCase("null")) {
                ApplicationLoader.getInstance().getPreferences().setUserRole(EmployeeRole);
            }
            if (!TextUtils.isEmpty(IsAppFeedbackGiven) && IsAppFeedbackGiven.equalsIgnoreCase("1")) {
                ApplicationLoader.getInstance().getPreferences().setAppFeedbackGiven(true);
            }
            if (!TextUtils.isEmpty(EmployeeDesignation) && !EmployeeDesignation.equalsIgnoreCase("null")) {
                ApplicationLoader.getInstance().getPreferences().setUserDesignation(EmployeeDesignation);
            }
            if (!TextUtils.isEmpty(EmployeeLocation) && !EmployeeLocation.equalsIgnoreCase("null")) {
                ApplicationLoader.getInstance().getPreferences().setUserLocation(EmployeeLocation);
            }
            if (!TextUtils.isEmpty(ShowLanguageSelection) && !ShowLanguageSelection.equalsIgnoreCase("null")) {
                ApplicationLoader.getInstance().getPreferences().setShowLanguageSelection(ShowLanguageSelection);
            }
            if (!TextUtils.isEmpty(SelectedLanguageID) && !SelectedLanguageID.equalsIgnoreCase("null")) {
                ApplicationLoader.getInstance().getPreferences().setSelectedLanguageID(SelectedLanguageID);
            }

            ApplicationLoader.getInstance().getPreferences().setUserDetailsUpdatedAt(System.currentTimeMillis());
            try {
                // The MPin is only kept when the server reports it as set; otherwise it is cleared.
                if (Boolean.parseBoolean(getIsSetMPin())) {
                    ApplicationLoader.getInstance().getPreferences().setUserMPin(getEmployeeMPin());
                } else {
                    ApplicationLoader.getInstance().getPreferences().setUserMPin("");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            ApplicationLoader.getInstance().getPreferences().setUserDetailsSaved(true);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setSelectedLanguageID(String selectedLanguageID) {
        SelectedLanguageID = selectedLanguageID;
    }

    public void setShowLanguageSelection(String showLanguageSelection) {
        ShowLanguageSelection = showLanguageSelection;
    }

    public void setShowLanguageSelectionPopup(String showLanguageSelectionPopup) {
        ShowLanguageSelectionPopup = showLanguageSelectionPopup;
    }
}
