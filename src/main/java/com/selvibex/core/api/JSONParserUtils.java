/*
 * Turns JSON response strings from the server into entity objects: a user record, name lists,
 * settings, search tags, friends, news topics, deals and polls. Most collections arrive as JSON
 * objects keyed by id, not as arrays. So each parser walks names() of the container, fetches the
 * child object for each name and copies its fields into a new entity, sometimes taking the entity
 * id from the name itself. Nested parts go through private helpers, which are called once per
 * parent item. Failure handling differs by method: some return what was collected so far, some
 * return a new empty list, and some return null.
 */
package com.selvibex.core.api;

import android.util.Log;

import com.selvibex.core.entities.DealItem;
import com.selvibex.core.entities.FriendItem;
import com.selvibex.core.entities.NewsTopicItem;
import com.selvibex.core.entities.PollItem;
import com.selvibex.core.entities.PollOptionItem;
import com.selvibex.core.entities.RssFeedItem;
import com.selvibex.core.entities.TagItem;
import com.selvibex.core.entities.UserItem;
import com.selvibex.core.utils.AppHttpUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JSONParserUtils extends JSONParser
{

    private static final String TAG = "JSONParserUtils";

    private static final String USER = "user";

    private static final String ID = "id";

    private static final String SINGLE_ACCESS_TOKEN = "single_access_token";

    private static final String OAUTH_TOKEN = "oauth_token";

    private static final String OAUTH_SECRET = "oauth_secret";

    private static final String FACEBOOK_SESSION_SECRET = "facebook_session_secret";

    private static final String FACEBOOK_SESSION_KEY = "facebook_session_key";

    private static final String FACEBOOK_OAUTH_TOKEN = "facebook_oauth_token";

    private static final String FACEBOOK_UID = "facebook_uid";

    private static final String DATA = "data";

    private static final String UID = "uid";

    private static final String NAME = "name";

    private static final String TOPICS = "topics";

    private static final String TITLE = "title";

    private static final String WEIGHT = "weight";

    private static final String TOPIC_FEEDS = "topic_feeds";

    /**
     * The constant name differs from its JSON key: feed entries store their type under
     * "feed_type".
     */
    private static final String TYPE = "feed_type";

    protected static final String URL = "url";

    private static final String TWITTER_USERNAME = "twitter_username";

    private static final String BLOCKED_USERS = "blocked_users";

    private static final String SETTINGS = "settings";

    private static final String VALUE = "value";

    private static final String KEY = "key";

    private static final String VERSION = "version";

    private static final String TWITTER_SEARCHES = "twitter_searches";

    private static final String TWITTER_QUERIES = "twitter_queries";

    private static final String QUERY = "query";

    private static final String FRIENDS = "friends";

    private static final String EMAIL = "email";

    protected static final String UPDATED_AT = "updated_at";

    protected static final String CREATED_AT = "created_at";

    /**
     * The same pattern as DateUtils.DATE_SPECIAL_FORMAT. Every updated_at and expires_at parsed in
     * this class uses it, each time through a fresh SimpleDateFormat.
     */
    private static final String DATE_SPECIAL_FORMAT = "yyyy-MM-dd'T'HH:mm:ssX";

    private static final String OFFERS = "offers";

    private static final String OFFER_IMAGE_URL = "offer_image_url";

    private static final String DETAILS = "details";

    private static final String HEADLINE = "headline";

    private static final String PRICE = "price";

    private static final String SHORT_DETAILS = "short_details";

    private static final String BANNER_IMAGE_FILE_NAME = "banner_image_file_name";

    private static final String TARGET_URL = "target_url";

    private static final String COMPANY = "company";

    private static final String LIVE = "live";

    private static final String EXPIRES_AT = "expires_at";

    private static final String STARTS_AT = "starts_at";

    private static final String ENDS_AT = "ends_at";

    private static final String POLLS = "polls";

    private static final String QUESTION = "question";

    private static final String POLL_OPTIONS = "poll_options";

    private static final String ANSWER = "answer";

    private static final String VOTES = "votes";

    private static final String POLL_ID = "poll_id";

    /**
     * Created lazily by instance() on first use and reused afterwards.
     */
    private static JSONParserUtils instance;

    public static JSONParserUtils instance()
    {
        if (instance == null)
        {
            instance = new JSONParserUtils();
        }

        return instance;
    }

    /**
     * Protected rather than private, so subclasses can be created while other callers go through
     * instance().
     */
    protected JSONParserUtils()
    {
    }

    /**
     * Returns <code>UserItem</code> with oauth information and facebook
     * credentials
     * 
     */
    public UserItem getUserData(String jsonResultFromServer)
    {

        // The root must hold a user object with all ten fields. The first missing key throws, and
        // the method logs and returns null instead of a partly filled UserItem.
        UserItem result = null;
        try
        {

            JSONObject root = new JSONObject(jsonResultFromServer);
            JSONObject user = root.getJSONObject(USER);

            result = new UserItem();
            result.setId(user.getString(ID));
            result.setName(user.getString(NAME));
            result.setUserCredentials(user.getString(SINGLE_ACCESS_TOKEN));
            result.setOauthToken(user.getString(OAUTH_TOKEN));
            result.setOauthSecret(user.getString(OAUTH_SECRET));
            result.setFacebookSessionSecret(user.getString(FACEBOOK_SESSION_SECRET));
            result.setFacebookSessionKey(user.getString(FACEBOOK_SESSION_KEY));
            // Only this field goes through AppHttpUtils.encode. Every other field is stored
            // exactly as getString returns it.
            result.setFacebookOauthToken(AppHttpUtils.encode(user.getString(FACEBOOK_OAUTH_TOKEN)));
            result.setFacebookUId(user.getString(FACEBOOK_UID));
            result.setEmail(user.getString(EMAIL));
        }
        catch (JSONException e)
        {
            Log.e(TAG, "error occurs while parsing json object");
            return null;
        }

        return result;
    }

    /**
     * Returns the list of screen names for blocked users
     * 
     */
    public List<String> getBlockedUsersData(String jsonResultFromServer)
    {
        // Declared before the try, so a failure partway through the loop still returns the names
        // already added. An empty blocked_users object makes names() return null; the exception
        // that follows is caught below, which gives an empty list.
        List<String> result = new ArrayList<String>();

        try
        {
            JSONObject root = new JSONObject(jsonResultFromServer);
            JSONObject data = root.getJSONObject(BLOCKED_USERS);
            // The outer names are used only to look up each entry. The result holds only the
            // twitter_username values.
            JSONArray ids = data.names();

            for (int i = 0; i < ids.length(); ++i)
            {

                JSONObject user = data.getJSONObject(ids.getString(i));
                String currTwitterUserName = user.getString(TWITTER_USERNAME);

                result.add(currTwitterUserName);
            }
        }
        catch (Exception e)
        {
            Log.e(TAG, "error occurs while parsing json object");
        }

        return result;
    }

    /**
     * Returns the list of settings with <Key, Value> strings pair
     * 
     */
    public Map<String, String> getSettings(String jsonResultFromServer)
    {
        // Map keys come from each entry's key field, not from the outer names. When two entries
        // share a key, the one read later replaces the earlier value. On failure, the map built so
        // far is returned.
        Map<String, String> result = new HashMap<String, String>();
        try
        {
            JSONObject root = new JSONObject(jsonResultFromServer);
            JSONObject data = root.getJSONObject(SETTINGS);
            JSONArray keys = data.names();

            for (int i = 0; i < keys.length(); ++i)
            {
                JSONObject settings = data.getJSONObject(keys.getString(i));
                String currKey = settings.getString(KEY);
                String value = settings.getString(VALUE);

                result.put(currKey, value);
            }
        }
        catch (Exception e)
        {
            Log.e(TAG, "error occurs while parsing settings json data");
        }

        return result;
    }

    /**
     * Returns null when the body is not JSON or has no version. getString turns a numeric version
     * into its string form, so 3 becomes "3".
     */
    public String getVersion(String jsonResultFromServer)
    {
        String result = null;

        try
        {

            JSONObject root = new JSONObject(jsonResultFromServer);

            result = root.getString(VERSION);
        }
        catch (JSONException e)
        {
            Log.e(TAG, "error occurs while getting version");
        }

        return result;
    }

    /**
     * Each outer name must be an integer, because getInt(i) turns it into the tag id; a name "12"
     * gives id 12. The tag is added only after all its fields are read. A failing entry is
     * therefore left out, the loop stops there, and the tags before it are kept.
     */
    public List<TagItem> getTwitterSearchStrings(String jsonResultFromServer)
    {
        List<TagItem> result = new ArrayList<TagItem>();

        try
        {
            JSONObject root = new JSONObject(jsonResultFromServer);
            JSONObject data = root.getJSONObject(TWITTER_SEARCHES);
            JSONArray twitterItems = data.names();

            for (int i = 0; i < twitterItems.length(); i++)
            {
                JSONObject twitterItem = data.getJSONObject(twitterItems.getString(i));
                TagItem currTagItem = new TagItem();
                currTagItem.setLabel(twitterItem.getString(NAME));
                currTagItem.setWeight(twitterItem.getInt(WEIGHT));
                // getTagQueries catches its own errors, so a bad twitter_queries object gives this
                // tag an empty or shortened query list instead of stopping the loop.
                currTagItem.setQuery(getTagQueries(twitterItem));
                currTagItem.setId(twitterItems.getInt(i));
                result.add(currTagItem);
            }
        }
        catch (Exception e)
        {
            Log.e(TAG, "error occurs while getting twitter searches");
        }
        return result;
    }

    private List<String> getTagQueries(JSONObject twitterItem)
    {
        List<String> result = new ArrayList<String>();

        try
        {
            JSONObject resultQueryObject = twitterItem.getJSONObject(TWITTER_QUERIES);
            JSONArray queryItems = resultQueryObject.names();
            for (int i = 0; i < queryItems.length(); i++)
            {
                JSONObject queryItem = resultQueryObject.getJSONObject(queryItems.getString(i));
                String currQuery = queryItem.getString(QUERY);
                // An entry whose query is "" adds nothing to the list.
                if ((currQuery != null) && (currQuery.length() > 0))
                {
                    result.add(currQuery);
                }
            }

        }
        catch (Exception e)
        {
            Log.e(TAG, "error occurs while getting queries for tag");
        }

        return result;
    }

    public List<FriendItem> getFacebookFriends(String json)
    {
        // A JSONException anywhere stops the loop and returns the friends built so far.
        List<FriendItem> result = new ArrayList<FriendItem>();
        try
        {
            JSONObject root = new JSONObject(json);
            JSONObject objectUser = root.getJSONObject(USER);
            JSONObject objectFriends = objectUser.getJSONObject(FRIENDS);

            JSONArray friendIds = objectFriends.names();

            for (int i = 0; i < friendIds.length(); i++)
            {
                JSONObject objectFriend = objectFriends.getJSONObject(friendIds.getString(i));

                FriendItem currFriendItem = new FriendItem();
                currFriendItem.setName(objectFriend.getString(NAME));

                // The trailing Z is read as UTC.
                SimpleDateFormat formatter = new SimpleDateFormat(DATE_SPECIAL_FORMAT);
                // If a friend's updated_at does not match the pattern, the friend keeps a null
                // online time and is still added. A missing updated_at key, however, throws
                // JSONException and ends the loop.
                Date dateValue = null;
                try
                {
                    dateValue = formatter.parse(objectFriend.getString(UPDATED_AT));
                }
                catch (ParseException e)
                {

                }

                currFriendItem.setOnlineTime(dateValue);
                currFriendItem.setId(objectFriend.getString(FACEBOOK_UID));

                result.add(currFriendItem);
            }
        }
        catch (JSONException e)
        {
            Log.e(TAG, "error occurs while parsing friends json data");
        }

        return result;
    }

    /**
     * Rewrites an array of id and name records under data into a plain array of uid and name
     * objects. For example, {"data":[{"id":"7","name":"x"}]} becomes [{"uid":"7","name":"x"}]. On
     * error, the records converted so far are kept.
     */
    public JSONArray changeJsonFriendsFormat(JSONObject json)
    {
        JSONArray resultObj = new JSONArray();
        try
        {
            JSONArray jsonRecords = json.getJSONArray(DATA);

            for (int i = 0; i < jsonRecords.length(); i++)
            {

                JSONObject currObj = jsonRecords.getJSONObject(i);

                JSONObject resultFriend = new JSONObject();

                // On a fresh object, accumulate stores the value as put would, because neither key
                // is present yet.
                resultFriend.accumulate(UID, currObj.getString(ID));
                resultFriend.accumulate(NAME, currObj.getString(NAME));

                resultObj.put(resultFriend);
            }

        }
        catch (JSONException e)
        {
            Log.e(TAG, "error occurs while changing json friends formate");
        }

        return resultObj;
    }

    public List<NewsTopicItem> getNewsTopic(String json)
    {
        // Any exception, including one from a single malformed topic, discards all topics and
        // returns null. Callers therefore have to handle null as well as a list.
        List<NewsTopicItem> result = new ArrayList<NewsTopicItem>();

        try
        {
            JSONObject root = new JSONObject(json);
            JSONObject objectTopics = root.getJSONObject(TOPICS);

            JSONArray newsTopics = objectTopics.names();

            for (int i = 0; i < newsTopics.length(); i++)
            {
                JSONObject objectArticle = objectTopics.getJSONObject(newsTopics.getString(i));

                NewsTopicItem currNews = new NewsTopicItem();
                currNews.setTitle(objectArticle.getString(TITLE));
                currNews.setWeight(objectArticle.getInt(WEIGHT));

                // getRssFeeds returns null when its own parsing fails. That null is stored as this
                // topic's feeds, and the loop goes on.
                currNews.setRssFeeds(getRssFeeds(objectArticle));

                result.add(currNews);
            }
        }
        catch (Exception e)
        {
            Log.e(TAG, "error occurs while parsing json object");
            return null;
        }

        return result;
    }

    /**
     * Each topic_feeds entry needs title, feed_type and url. The first missing one makes this
     * helper return null instead of a partial list.
     */
    private List<RssFeedItem> getRssFeeds(JSONObject objectTopicArticle)
    {
        List<RssFeedItem> result = new ArrayList<RssFeedItem>();

        try
        {
            JSONObject objectRssFeeds = objectTopicArticle.getJSONObject(TOPIC_FEEDS);
            JSONArray feeds = objectRssFeeds.names();

            for (int i = 0; i < feeds.length(); ++i)
            {
                JSONObject objectRssFeed = objectRssFeeds.getJSONObject(feeds.getString(i));

                RssFeedItem currRssFeed = new RssFeedItem();
                currRssFeed.setTitle(objectRssFeed.getString(TITLE));
                currRssFeed.setType(objectRssFeed.getString(TYPE));
                currRssFeed.setUrl(objectRssFeed.getString(URL));

                result.add(currRssFeed);

            }

        }
        catch (JSONException e)
        {
            Log.e(TAG, "error occurs while parsing json object");
            return null;
        }

        return result;
    }

    /**
     * Reads epoch milliseconds and a hyphenated hour offset from between parentheses, as in
     * "(1000-0500)". The offset hours are subtracted, and then the device zone's offset in whole
     * hours is added. Null input and any parse error give null.
     */
    public static Date getDateFromJSONFormat(String json_date)
    {
        Date returningDate = null;
        try
        {
            int millis_init_index = json_date.indexOf("(");
            int millis_finite_index = json_date.indexOf(")");
            int minus_index = json_date.indexOf("-");
            Calendar calendar = Calendar.getInstance();
            // All three markers must be present; otherwise the result is null. indexOf finds the
            // first hyphen anywhere in the string.
            if ((millis_init_index != -1) && (minus_index != -1) && (millis_finite_index != -1))
            {
                Date tempDate =
                        new Date(Long.parseLong(json_date.substring(millis_init_index + 1,
                                minus_index)));

                // For "(1000-0500)": "(" is at 0, "-" at 5 and ")" at 10. The milliseconds are
                // substring(1, 5), which is "1000". The offset is substring(6, 8), which is "05".
                // So hoursOffset is 5, and the last two digits are ignored.
                int hoursOffset =
                        Integer.parseInt(json_date.substring(minus_index + 1, millis_finite_index - 2));

                calendar.setTime(tempDate);
                calendar.add(Calendar.HOUR_OF_DAY, -hoursOffset);

                // Date.getTimezoneOffset returns minutes, positive west of UTC. In a zone two
                // hours east of UTC it returns -120, so this line subtracts 2 hours. Integer
                // division drops leftover minutes, so -330 becomes -5.
                calendar.add(Calendar.HOUR_OF_DAY, tempDate.getTimezoneOffset() / 60);
                returningDate = calendar.getTime();
            }
            else
            {
                returningDate = null;
            }
        }
        catch (Exception e)
        {
            returningDate = null;
        }
        return returningDate;
    }

    public List<DealItem> getDeals(String jsonResults)
    {
        // Any failure, even in the last offer, replaces the list with a new empty one. Callers see
        // all offers or none.
        List<DealItem> result = new ArrayList<DealItem>();

        try
        {
            JSONObject root = new JSONObject(jsonResults);
            JSONObject objectOffers = root.getJSONObject(OFFERS);

            JSONArray ids = objectOffers.names();

            for (int i = 0; i < ids.length(); ++i)
            {
                JSONObject objectArticle = objectOffers.getJSONObject(ids.getString(i));

                DealItem currDeal = new DealItem();
                // The deal id comes from the outer name, so each name must be an integer string.
                currDeal.setId(ids.getInt(i));
                currDeal.setName(objectArticle.getString(NAME));
                currDeal.setCompany(objectArticle.getString(COMPANY));
                currDeal.setTargetUrl(objectArticle.getString(TARGET_URL));
                currDeal.setBannerImageFileName(objectArticle.getString(BANNER_IMAGE_FILE_NAME));
                currDeal.setShortDetails(objectArticle.getString(SHORT_DETAILS));
                currDeal.setPrice(objectArticle.getString(PRICE));
                currDeal.setHeadline(objectArticle.getString(HEADLINE));
                currDeal.setDetails(objectArticle.getString(DETAILS));
                // getBoolean accepts JSON true and false, and also the strings "true" and "false"
                // in any case.
                currDeal.setLive(objectArticle.getBoolean(LIVE));
                currDeal.setOfferImageUrl(objectArticle.getString(OFFER_IMAGE_URL));
                // created_at is kept as raw text, while updated_at and expires_at are parsed into
                // Date values below.
                currDeal.setCreatedAt(objectArticle.getString(CREATED_AT));

                // UpdatedAt
                {
                    // Only a pattern mismatch is absorbed here, which leaves the date null. A
                    // missing updated_at key throws JSONException and empties the whole result.
                    SimpleDateFormat formatter = new SimpleDateFormat(DATE_SPECIAL_FORMAT);
                    try
                    {
                        Date dateValue = formatter.parse(objectArticle.getString(UPDATED_AT));
                        currDeal.setUpdatedAt(dateValue);
                    }
                    catch (ParseException e)
                    {
                        currDeal.setUpdatedAt(null);
                    }
                }

                // ExpiredAt
                {
                    // The same rule holds for expires_at: unparseable text gives a null expiry,
                    // and an absent key fails the whole call.
                    SimpleDateFormat formatter = new SimpleDateFormat(DATE_SPECIAL_FORMAT);
                    try
                    {
                        Date dateValue = formatter.parse(objectArticle.getString(EXPIRES_AT));
                        currDeal.setExpiresAt(dateValue);
                    }
                    catch (ParseException e)
                    {
                        currDeal.setExpiresAt(null);
                    }
                }

                result.add(currDeal);

            }
        }
        catch (JSONException e)
        {
            Log.e(TAG, "error occurs while parsing json object");
            result = new ArrayList<DealItem>();
        }
        catch (Throwable e)
        {
            // Because Throwable is caught, anything thrown in the loop, not only exceptions, ends
            // with an empty list instead of propagating.
            Log.e(TAG, "Exception while parsing json object");
            result = new ArrayList<DealItem>();
        }

        return result;
    }

    public List<PollItem> getPolls(String jsonResults)
    {
        // The same all-or-nothing rule as getDeals: any failure returns a new empty list.
        List<PollItem> result = new ArrayList<PollItem>();

        try
        {
            JSONObject root = new JSONObject(jsonResults);
            JSONObject pollsObj = root.getJSONObject(POLLS);
            JSONArray ids = pollsObj.names();

            for (int i = 0; i < ids.length(); ++i)
            {
                JSONObject objectArticle = pollsObj.getJSONObject(ids.getString(i));

                PollItem currPoll = new PollItem();

                // The poll id comes from the outer name. It is also passed to getPollOptions,
                // which stamps it on every option.
                int idx = ids.getInt(i);

                currPoll.setId(idx);
                currPoll.setQuestion(objectArticle.getString(QUESTION));

                // UpdatedAt
                {
                    SimpleDateFormat formatter = new SimpleDateFormat(DATE_SPECIAL_FORMAT);
                    try
                    {
                        Date dateValue = formatter.parse(objectArticle.getString(UPDATED_AT));
                        currPoll.setUpdatedAt(dateValue);
                    }
                    catch (ParseException e)
                    {
                        currPoll.setUpdatedAt(null);
                    }
                }

                // getPollOptions returns null when an option entry is malformed. That null becomes
                // the poll's option list, and the poll is still added.
                List<PollOptionItem> pollOptionsList = getPollOptions(objectArticle, idx);
                currPoll.setPollOptions(pollOptionsList);

                result.add(currPoll);
            }
        }
        catch (JSONException e)
        {
            Log.e(TAG, "error occurs while parsing json object");
            result = new ArrayList<PollItem>();
        }
        catch (Throwable e)
        {
            Log.e(TAG, "Exception while parsing json object");
            result = new ArrayList<PollItem>();
        }

        return result;
    }

    /**
     * Option ids come from the names of the poll_options object, so those names must be integer
     * strings. Each option also records the pollId it was given.
     */
    private List<PollOptionItem> getPollOptions(JSONObject objectArticle, int pollId)
    {
        List<PollOptionItem> resultPollOptions = new ArrayList<PollOptionItem>();

        try
        {
            JSONObject objectPollOptions = objectArticle.getJSONObject(POLL_OPTIONS);
            JSONArray pollIds = objectPollOptions.names();

            for (int i = 0; i < pollIds.length(); ++i)
            {
                JSONObject objectPollOption = objectPollOptions.getJSONObject(pollIds.getString(i));

                PollOptionItem currOption = new PollOptionItem();
                currOption.setAnswer(objectPollOption.getString(ANSWER));
                // getInt accepts numeric strings too, so votes "4" reads as 4.
                currOption.setVotes(objectPollOption.getInt(VOTES));

                int idx = pollIds.getInt(i);
                currOption.setId(idx);
                currOption.setPollId(pollId);

                resultPollOptions.add(currOption);
            }
        }
        catch (JSONException e)
        {
            Log.e(TAG, "error occurs while parsing json object");
            return null;
        }

        return resultPollOptions;
    }
}
