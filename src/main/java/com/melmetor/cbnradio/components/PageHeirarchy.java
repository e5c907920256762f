/*
 * Turns a screen name into five analytics hierarchy values, siteSections, subsection1,
 * subsection2, screenName and pages, with levels joined by ">". Names match without regard to case
 * but appear in the values as passed. Any unmatched name fills all five keys with itself.
 */
package com.melmetor.cbnradio.components;

import java.util.HashMap;

public class PageHeirarchy {

    /**
     * screenName must be non-null, since equalsIgnoreCase is called on it; a new map is returned
     * on every call.
     */
    public HashMap<String,String> getPageHeirarchy(String screenName){

        HashMap<String,String> pageHeirarchy = new HashMap<>();

        if(screenName.equalsIgnoreCase("RecentlyPlayed") || screenName.equalsIgnoreCase("SuggestSong")){
            pageHeirarchy.put("siteSections", "Player");
            // For SuggestSong, every key but siteSections reads Player>SuggestSong.
            pageHeirarchy.put("subsection1","Player" + ">" + screenName);
            pageHeirarchy.put("subsection2", "Player" + ">" + screenName);
            pageHeirarchy.put("screenName", "Player" + ">" + screenName);
            pageHeirarchy.put("pages", "Player" + ">" + screenName);
        }else  if(screenName.equalsIgnoreCase("ChangePassword")){

            pageHeirarchy.put("siteSections", "Home");
            pageHeirarchy.put("subsection1", "Home" + ">" + "ProfileScreen");
            // ChangePassword sits under the profile screen: subsection1 is Home>ProfileScreen and
            // the other three read Home>ProfileScreen>ChangePassword.
            pageHeirarchy.put("subsection2", "Home"+ ">" + "ProfileScreen"+ ">" + screenName);
            pageHeirarchy.put("screenName", "Home"+ ">" + "ProfileScreen" + ">" + screenName);
            pageHeirarchy.put("pages", "Home"+ ">" + "ProfileScreen"+ ">" + screenName);

        }else  if(screenName.equalsIgnoreCase("CreateProfile") || screenName.equalsIgnoreCase("ResetPassword")){

            pageHeirarchy.put("siteSections", "Home");
            // CreateProfile and ResetPassword sit under Login, for example
            // Home>Login>ResetPassword.
            pageHeirarchy.put("subsection1", "Home" + ">" + "Login");
            pageHeirarchy.put("subsection2", "Home"+ ">" + "Login"+ ">" + screenName);
            pageHeirarchy.put("screenName", "Home"+ ">" + "Login" + ">" + screenName);
            pageHeirarchy.put("pages", "Home"+ ">" + "Login"+ ">" + screenName);

        }else  if(screenName.equalsIgnoreCase("Login") || screenName.equalsIgnoreCase("ProfileScreen")){

            pageHeirarchy.put("siteSections", "Home");
            pageHeirarchy.put("subsection1", "Home" + ">" + screenName);
            pageHeirarchy.put("subsection2", "Home"+ ">" + screenName);
            pageHeirarchy.put("screenName", "Home" + ">" + screenName);
            pageHeirarchy.put("pages", "Home"+ ">" + screenName);

        }else{
            // Unknown screens, for example Settings, give Settings for all five keys.
            pageHeirarchy.put("siteSections", screenName);
            pageHeirarchy.put("subsection1", screenName);
            pageHeirarchy.put("subsection2", screenName);
            pageHeirarchy.put("screenName", screenName);
            pageHeirarchy.put("pages", screenName);
        }

        return pageHeirarchy;
    }
}
