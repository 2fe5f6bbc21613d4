/*
 * Builds the request URLs the app sends to its backends, each as a static method that returns a
 * new String on every call. Most methods join a base host, or a host written inline, with a path
 * and query values read from Constants (token, user, subscription flag) at call time, so each URL
 * reflects whatever those hold when it is built. Several methods append the current time in
 * milliseconds, and many strip every space from the finished URL. Only changeBrandName URL-encodes
 * a value. The public static fields hold fixed links set once in the static initializer.
 */
package com.valrerex.openupapp.helper;

import android.content.Context;
import android.net.Uri;

import com.valrerex.openupapp.model.ImageData;
import com.valrerex.openupapp.util.SharedPref;

import java.util.Date;

public class Api {
    /**
     * These fields are set in the static block below and are not final, so a reassignment
     * elsewhere changes every method built on BASE_URL_CURRENT.
     */
    public static String BASE_URL_CURRENT;
    public static String GET_COINS_ACTIVITY_IMAGE_URL;
    public static String OPENUP_APP_URL;
    public  static String OPENUP_APP_DEEP_LINK_URL;
    public static String OPENUP_LOGO_URL;
    public static String OPENUP_PROFILE_URL;
    public static String WHATSAPP_API;

    /**
     * The v2 user methods use BASE_URL_LETSOPENUP directly; most others use BASE_URL_CURRENT,
     * which the static block points at BASE_URL_PRODUCTION; some methods name their host inline.
     */
    private static final String BASE_URL_PRODUCTION = "https://api-staging.appbackend.example";
    private static final String BASE_URL_STAGING = "https://staging.userservice.example";
    private static final String BASE_URL_LETSOPENUP = "https://api.userservice.example";


    static {
        // Every method that reads BASE_URL_CURRENT follows this assignment, so changing it moves
        // all of them to another host at once; methods with hosts written inline are unaffected.
        BASE_URL_CURRENT = BASE_URL_PRODUCTION;
        GET_COINS_ACTIVITY_IMAGE_URL = "https://media.assets.example/GetCoinsImage.jpg";
        // Ends in an open utm_source parameter, so callers must append its value.
        OPENUP_APP_DEEP_LINK_URL = "https://links.example/download?utm_source=";
        OPENUP_APP_URL = "http://short.example/app";
        OPENUP_LOGO_URL = "https://logos.assets.example/OverLapLogo4.png";
        OPENUP_PROFILE_URL = "https://media.assets.example/profile.png";
        WHATSAPP_API = "https://api.whatsapp.com/send?phone=910000000000&text=Hello";


    }

    //user controller
    public static String signIn(){
        // The v2 user endpoints put no token in the URL, unlike most BASE_URL_CURRENT endpoints.
        return BASE_URL_LETSOPENUP+"/v2/user/signin";
    }

    public static String signUp(){
        return BASE_URL_LETSOPENUP+"/v2/user/createN";
    }

    /**
     * The host is written inline and matches BASE_URL_LETSOPENUP, so this URL will not follow a
     * change to that constant.
     */
    public static String signUpWithTrueCaller() {
        return "https://api.userservice.example/v2/user/truecallerlogin/signup";
    }

    public static String resendOtp(){
        return BASE_URL_LETSOPENUP+"/v2/user/reSendOtp";
    }

    public static String sendOtp(){
        return BASE_URL_LETSOPENUP+"/v2/user/checkUser";
    }

    public static String sendReferCode(){
        return BASE_URL_LETSOPENUP+"/v2/user/sendReferCode";
    }

    public static String logout(){
        return BASE_URL_LETSOPENUP+"/v2/user/logout";
    }

    public static String getReferredUser(){
        return BASE_URL_LETSOPENUP+"/v2/user/getReferedUsers";
    }

    public static String setSubscription(){
        // Constants.TOKEN is read on each call, so a URL built before the token is stored carries
        // whatever TOKEN held at that moment.
        return BASE_URL_CURRENT + "/v1/subscription/create?token=" + Constants.TOKEN;
    }

    public static String getSubscriptionData(){
        return BASE_URL_CURRENT + "/v1/subscription/daystill/subscription?token=" + Constants.TOKEN;
    }

    public static String sendBusinessCardToServer(){
        return BASE_URL_CURRENT + "/v1/businessCards/create?token=" + Constants.TOKEN;
    }

    public static String uploadProfilePic(){
        // No token query parameter is added here, unlike the neighbouring BASE_URL_CURRENT
        // endpoints.
        return BASE_URL_CURRENT + "/v1/user/userUploadedImageforImageOverLaySourceLink/image";
    }

    public static String updateCurrentProfilePic(){
        return BASE_URL_CURRENT + "/v1/user/currentUploadedImageforImageOverLaySourceLink/image";
    }

    public static String getBusinessCards(){
        return BASE_URL_CURRENT + "/v1/businessCards/latest?token=" + Constants.TOKEN;
    }

    public static String supportMessage(){
        return BASE_URL_CURRENT + "/v1/supportMessage/create?token=" + Constants.TOKEN;
    }

    public static String freeShare(){
        return BASE_URL_CURRENT + "/v1/freeShareApi/create?token=" + Constants.TOKEN;
    }

    public static String shareAction(ImageData imageData){
        // Subscribed users send imageBasePrice=0 and everyone else sends the image's own base
        // price. The test matches only the exact string "true", so "TRUE" or any other value takes
        // the priced branch.
        if (Constants.SUBSCRIBED.equals("true"))
            return BASE_URL_CURRENT + "/v1/shareAction/actionN?user=" + Constants.USER + "&imageBasePrice=0" + "&imageId=" + imageData.getImageId() +"&token="+ Constants.TOKEN +"&sourceLink="+imageData.getSourceLink()+"&tags=" + imageData.getImgTags();
        else
            return BASE_URL_CURRENT + "/v1/shareAction/actionN?user=" + Constants.USER + "&imageBasePrice=" + imageData.getBasePrice() + "&imageId=" + imageData.getImageId()+"&token="+ Constants.TOKEN +"&sourceLink="+imageData.getSourceLink()+"&tags=" + imageData.getImgTags();
    }

    public static String newImageInFeed(){
        return BASE_URL_CURRENT + "/v1/feed/noOfImages/api?token=" + Constants.TOKEN;
    }

    // wallet controller
    public static String setWallet(){
        // The current epoch-millisecond time is appended as important. Two calls therefore give
        // different URLs unless they fall in the same millisecond, so a cache keyed by URL sees
        // each call as a new request.
        long curDate = new Date().getTime();
        return BASE_URL_CURRENT + "/v1/wallet/read?token=" + Constants.TOKEN + "&user=" + Constants.USER + "&important=" + curDate;
    }
    public static String changeBrandName(String brand){
        // The brand is URL-encoded here (spaces, '+' and the like), unlike the values of the methods that
        // call replace.
        return BASE_URL_CURRENT + "/v1/user/changeBrandName?token=" + Constants.TOKEN + "&user=" + Constants.USER + "&displayName=" + Uri.encode(brand);
    }
    public static String feedUpdate(String feedId){
        // feedId becomes a path segment as given, placed before the token query.
        return BASE_URL_CURRENT + "/v1/feed/update/" + feedId + "?token=" + Constants.TOKEN;
    }
    public static String offersData(){
        return BASE_URL_CURRENT + "/v1/offers/read/?token=" + Constants.TOKEN;
    }
    /**
     * pages and limit go into the query as plain numbers; for example, downloadedImages(2, 10)
     * yields "...&limit=10&page=2&user=...".
     */
    public static String downloadedImages(int pages,int limit){
        long curDate = new Date().getTime();
        return BASE_URL_CURRENT + "/v1/image/feed/purchasedN?token=" + Constants.TOKEN + "&active=true&limit=" + limit + "&page=" + pages + "&user=" + Constants.USER + "&baseImage=true&important=" + curDate;
    }
    public static String tagsApi(int pages,int limit,String tags){
        long curDate = new Date().getTime();
        // tags is inserted raw. Unlike feedData, no spaces are removed, so a tag list that
        // contains spaces yields a URL with spaces in it.
        return BASE_URL_CURRENT + "/v1/feed/imageoverlay/readN?token=" + Constants.TOKEN + "&tags=" + tags + "&active=true&limit=" + limit + "&page=" + pages+ "&user=" + Constants.USER + "&baseImage=true&important=" + curDate;
    }


    public static String feedData(int pages, int limit) {
        long curDate = new Date().getTime();
        // The replace runs over the whole assembled URL, so spaces also leave the token and user
        // values; a user value of "ab 12" is sent as "ab12".
        return (BASE_URL_CURRENT + "/v1/feed/imageoverlay/readN?token=" + Constants.TOKEN + "&active=true&user=" + Constants.USER
                + "&limit=" + limit + "&page=" + pages
                + "&important=" + curDate).replace(" ", "");
    }

    public static String createUserFirstFeedback() {
        // The four feedback methods name the stagingjuly host inline rather than using a constant.
        return ("https://stagingjuly.userservice.example/v1/userfeedback/create?token=" + Constants.TOKEN).replace(" ", "");
    }

    public static String editUserFeedbackOrLikeFeedback(String feedId) {
        return ("https://stagingjuly.userservice.example/v1/userfeedback/update/" + feedId + "?token=" + Constants.TOKEN).replace(" ", "");
    }

    public static String currentUserFeedback() {
        // Constants.USER is a path segment here rather than a query value.
        return ("https://stagingjuly.userservice.example/v1/userfeedback/readuser/" + Constants.USER + "?token=" + Constants.TOKEN).replace(" ", "");
    }

    public static String allFeedbackApi(int pages, int limit) {
        return ("https://stagingjuly.userservice.example/v1/userfeedback/read?token=" + Constants.TOKEN + "&active=true&page=" + pages + "&limit=" + limit).replace(" ", "");
    }

    public static String buyWhatsAppGroup() {
        return "https://api-staging.appbackend.example/v1/whatsAppGroupsOfUser/create?token=" + Constants.TOKEN;
    }

    public static String getWhatsAppGroupListApi(int page, int limit, Context mContext) {
        // The city is read from shared preferences on each call and defaults to an empty string,
        // which leaves a trailing "&city=". The final replace turns a city such as "New Delhi"
        // into "NewDelhi".
        return ("https://api-staging.appbackend.example/v1/whatsAppGroups/read?active=true&page=" + page + "&limit=" + limit + "&userId=" + Constants.USER + "&token=" + Constants.TOKEN + "&city=" + SharedPref.getSharedPref(mContext).getString(Constants.KEY_USER_CITY, "")).replace(" ", "");

    }


    //placeOrder
    public static String placeLogoOrder(){
        return "https://api-staging.appbackend.example/v1/userorderedlogos/create?token=" + Constants.TOKEN;

    }
    public static String placePaidTagOrderUrl(){
        return "https://stagingjuly.userservice.example/v1/userexploretags/create?token=" + Constants.TOKEN;
    }

    public static String setDefaultTemplate() {
        return "https://stagingjuly.userservice.example/v1/userorderedDesigns/setDefTemp?token=" + Constants.TOKEN;
    }

    public static String suggestTagsApi() {
        return "https://stagingjuly.userservice.example/v1/supportMessage/tagsVal?token=" + Constants.TOKEN;
    }

    public static String placeDesignOrder() {
        return "https://stagingjuly.userservice.example/v1/userorderedDesigns/create?token=" +  Constants.TOKEN;
    }

    public static String placeOrderInvoiceApi() {
        return "https://stagingjuly.userservice.example/v1/userinvoice/create?token=" + Constants.TOKEN;
    }


    // design Controller
    public static String orderedDesignsApi(String designType,int pages,int limit) {
        // An empty designType leaves out the designType parameter altogether. A null designType
        // throws NullPointerException at isEmpty.
        if(designType.isEmpty())
            return ("https://stagingjuly.userservice.example/v1/userorderedDesigns/read?active=true&userId=" + Constants.USER +
                    "&token=" + Constants.TOKEN + "&page=" + pages + "&limit=" + limit).replace(" ", "");
        else
            return ("https://stagingjuly.userservice.example/v1/userorderedDesigns/read?active=true&userId=" + Constants.USER +
                    "&designType=" + designType + "&token=" + Constants.TOKEN
                    + "&page=" + pages + "&limit=" + limit).replace(" ", "");
    }

    public static String designListApi(int pages, int limit, String designType) {
        return ("https://stagingjuly.userservice.example/v1/designlist/read?active=true&designType="+designType+"&page=" + pages + "&limit=" + limit + "&token=" + Constants.TOKEN).replace(" ", "");

    }

    public static String filteredDesignListApi(int pages, int limit, String designType,String key,String value) {
        // key and value add one filter pair of the caller's choice; key "category" with value
        // "food" appends "&category=food" before the token.
        return ("https://stagingjuly.userservice.example/v1/designlist/read?active=true&designType="+designType+"&page=" + pages + "&limit=" + limit + "&"+key+"="+value+"&token=" + Constants.TOKEN).replace(" ", "");

    }

    public static String getUserDefaultTemplateUrl() {
        return "https://stagingjuly.userservice.example/v1/userorderedDesigns/getDefTemp?token=" + Constants.TOKEN;
    }

    //LogoController
    public static String getLogoListApi(int pages,int limit) {
        return ("https://api-staging.appbackend.example/v1/logolist/read?active=true&page="+pages+"&limit="+limit+"&token="+Constants.TOKEN).replace(" ", "");
    }


    //logic based api

    public static String txnUpdate(String transactionId) {
        return BASE_URL_CURRENT + "/v1/transaction/update/" + transactionId + "?token=" + Constants.TOKEN;
    }

    public static String txnCreate() {
        return BASE_URL_CURRENT + "/v1/transaction/create?token=" + Constants.TOKEN;
    }

    public static String walletRecharge() {
        // Only the user id goes into this URL; no token query is added.
        return BASE_URL_CURRENT + "/v1/wallet/recharge/" + Constants.USER;
    }

    public static String userProfile() {
        long curDate = new Date().getTime();
        return BASE_URL_CURRENT + "/v1/user/read?token=" + Constants.TOKEN + "&_id=" + Constants.USER + "&important=" + curDate;
    }


    /**
     * Takes token and user as arguments instead of reading Constants, so callers can supply
     * credentials that are not stored there.
     */
    public static String userTags(String token, String user){
        long curDate = new Date().getTime();
        return BASE_URL_CURRENT + "/v1/usertags/read?token=" + token + "&user=" + user + "&important=" + curDate;
    }


    //removeWatermark  // Earn Referral Urls
    public static String sendFbDataToServer() {
        // Returns the same URL as sendGmailDataToServer: the update-details endpoint for the
        // current user.
        return BASE_URL_LETSOPENUP+"/v2/user/update/details/"+Constants.USER;
    }

    public static String sendGmailDataToServer() {
        return BASE_URL_LETSOPENUP+"/v2/user/update/details/"+Constants.USER;
    }

    public static String removeWatermarkApi() {
        // No token or user is added to this URL.
        return "https://api-staging.appbackend.example/v1/watermark/create";
    }

}
