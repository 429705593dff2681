package app.ui;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

/** One row of the app's lists: a profile, chat, message, like, code, rating, post or criterion. */
public class ChatItem implements Serializable {
    public String userId = "", id, name, age, gender, genderText, status, text, code, version, note;
    public String messageId, senderId, delivered, accountType, googleId, details, statusText;
    public String distanceLabel, searchLanguages, comment, detail, detailPrefix, detailSuffix;
    public String postId, extra, url, urlName, timeAgo;
    public String filterValue, place;
    public String commonLanguagesText, commonLookingForText, commonInterestsText, commonCharactersText;
    public ArrayList<String> languages, lookingFor, interests, characters;
    public ArrayList<String> commonLanguages, commonLookingFor, commonInterests, commonCharacters;
    public ArrayList<String> zcList, zsList, commenterIds;
    public ArrayList<ChatItem> comments;
    public HashMap<String, String> zMap;
    /** The comments of a post by id: i (author), m (text), n (name), t (ms), u (votes). */
    public HashMap<String, HashMap<String, String>> commentMap;
    public Double distance;
    public Date date;
    public int count, commonCount, rating, uCount, yCount, votes;
    public float ratio, averageRating;
    public Object profile;
}
