// Stand-in for the Truecaller SDK's TrueProfile (see TruecallerSDK.java): the public fields the app reads.
// The stand-in fills only phoneNumber; the names are empty and the rest stay unset.
package com.truecaller.android.sdk;

public class TrueProfile {
    public String phoneNumber;
    public String firstName;
    public String lastName;
    public String gender;
    public String street;
    public String city;
    public String zipcode;
    public String countryCode;
    public String facebookId;
    public String twitterId;
    public String email;
    public String url;
    public String avatarUrl;
    public String companyName;
    public String jobTitle;
    public boolean isTrueName;
    public boolean isAmbassador;
    public boolean isSimChanged;

    TrueProfile(String phoneNumber) {
        this.phoneNumber = phoneNumber;
        firstName = "";
        lastName = "";
    }
}
