/*
 * Runs each JSONParserUtils parser on input in org.json's lenient syntax and fixes how each one
 * fails. A bad entry may make the whole result null, give an empty list, null out one field, or
 * end the list early. Objects keyed '1', '2' and so on are read in order, and in most parsers
 * their keys become the ids. Every test runs with the default zone set to Denver and restored
 * afterwards, so a server time read in the local zone would shift by hours and break the
 * comparisons.
 */
package com.selvibex.core.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Each parser on good input and on the failure its comments name (inputs in org.json's single quotes).
 */
@RunWith(RobolectricTestRunner.class)
public class JSONParserUtilsTest {

    private final JSONParserUtils parser = JSONParserUtils.instance();

    /** 2012-05-01T10:20:30Z */
    private static final Date TEN_TWENTY = new Date(1335867630000L);

    /**
     * This is captured when the test instance is built, before setZone changes the zone, so
     * resetZone puts back the zone the run started with.
     */
    private final TimeZone zone = TimeZone.getDefault();

    // Away from UTC, so a server time read in the local zone shows.
    @Before
    public void setZone() {
        TimeZone.setDefault(TimeZone.getTimeZone("America/Denver"));
    }

    @After
    public void resetZone() {
        TimeZone.setDefault(zone);
    }

    @Test
    public void userNeedsEveryFieldAndEncodesTheFacebookToken() {
        String user = "{user:{id:'7',name:'Ann',single_access_token:'s',oauth_token:'o',oauth_secret:'x',"
                + "facebook_session_secret:'f',facebook_session_key:'k',facebook_oauth_token:'a b',facebook_uid:'9',"
                + "email:'e'}}";
        // The space in the Facebook token comes back as a plus, as in URL form encoding.
        assertEquals("a+b", parser.getUserData(user).getFacebookOauthToken());
        // Dropping only the email field makes the whole user null.
        assertNull(parser.getUserData(user.replace(",email:'e'", "")));
    }

    @Test
    public void blockedUsersSettingsAndVersion() {
        // Entry '3' has no twitter_username and is skipped rather than failing the list; an empty
        // object gives an empty list.
        assertEquals("[amy, bob]", parser.getBlockedUsersData("{blocked_users:{'1':{twitter_username:'amy'},"
                + "'2':{twitter_username:'bob'},'3':{}}}").toString());
        assertEquals("[]", parser.getBlockedUsersData("{blocked_users:{}}").toString());
        // Settings fold into a map by key, so entry '3' overwrites the value 1 that entry '1' gave
        // key a. Entry '4', which has no value, is left out.
        assertEquals(Map.of("a", "3", "b", "2"), parser.getSettings("{settings:{'1':{key:'a',value:'1'},"
                + "'2':{key:'b',value:'2'},'3':{key:'a',value:'3'},'4':{key:'c'}}}"));
        assertEquals("2.0", parser.getVersion("{version:'2.0'}"));
        // A reply that is not JSON gives a null version.
        assertNull(parser.getVersion("<html>"));
    }

    @Test
    public void twitterSearchesSkipEmptyQueriesAndStopAtANonNumericKey() {
        // Ids come from the keys, and the queries keep their order. The empty query is dropped,
        // and the non-numeric key 'x' ends the list, so Bad never appears.
        assertEquals("[1 Jazz 2 [#jazz, slc], 2 Ski 1 []]", map(parser.getTwitterSearchStrings("{twitter_searches:{"
                + "'1':{name:'Jazz',weight:2,twitter_queries:{'1':{query:'#jazz'},'2':{query:''},'3':{query:'slc'}}},"
                + "'2':{name:'Ski',weight:1,twitter_queries:{}},'x':{name:'Bad',weight:0,twitter_queries:{}}}}"),
                t -> t.getId() + " " + t.getLabel() + " " + t.getWeight() + " " + t.getQuery()));
    }

    @Test
    public void friendsKeepAnUnparsableTimeAndStopAtAMissingOne() throws Exception {
        // Ann's time equals TEN_TWENTY even in Denver, so the Z is read as UTC. Bob's unparsable
        // 'soon' gives a null time but keeps him in the list. Cy, with no updated_at at all, ends
        // the list.
        assertEquals("[Ann 11 " + TEN_TWENTY + ", Bob 12 null]", map(parser.getFacebookFriends(
                "{user:{friends:{'1':{name:'Ann',updated_at:'2012-05-01T10:20:30Z',facebook_uid:'11'},"
                + "'2':{name:'Bob',updated_at:'soon',facebook_uid:'12'},'3':{name:'Cy',facebook_uid:'13'}}}}"),
                f -> f.getName() + " " + f.getId() + " " + f.getOnlineTime()));
        // The data array is rewritten as objects holding uid and name; the third entry, which
        // lacks a name, is absent.
        assertEquals("[{\"uid\":\"1\",\"name\":\"Ann\"},{\"uid\":\"2\",\"name\":\"Bob\"}]",
                parser.changeJsonFriendsFormat(new JSONObject("{data:[{id:'1',name:'Ann'},{id:'2',name:'Bob'},{id:'3'}]}"))
                        .toString());
    }

    @Test
    public void newsTopicsGiveNullFeedsForABadFeedAndNullOnAnyOtherFailure() {
        // get(1) is a topic's second feed, so Local shows u2 even though that feed's type is not
        // 'rss'. Sports' only feed lacks its fields, which leaves that topic's feeds null but
        // keeps the topic.
        assertEquals("[Local 1 u2, Sports 2 null]", map(parser.getNewsTopic("{topics:{'1':{title:'Local',weight:1,"
                + "topic_feeds:{'1':{title:'City',feed_type:'rss',url:'u1'},'2':{title:'Arts',feed_type:'r',url:'u2'}}},"
                + "'2':{title:'Sports',weight:2,topic_feeds:{'1':{title:'Bad'}}}}}"), t -> t.getTitle() + " "
                + t.getWeight() + " " + (t.getRssFeeds() == null ? null : t.getRssFeeds().get(1).getUrl())));
        // An empty topics object gives null instead of an empty list.
        assertNull(parser.getNewsTopic("{topics:{}}"));
        // A single topic with no feeds makes the whole result null.
        assertNull(parser.getNewsTopic("{topics:{'1':{title:'Local',weight:1,topic_feeds:{}}}}"));
    }

    @Test
    public void jsonDatesTakeAMinusOffsetOnly() {
        // A minus offset moves the instant: -0500 comes out 5 × 3,600,000 ms earlier than -0000.
        assertEquals(-5 * 3600000L, JSONParserUtils.getDateFromJSONFormat("/Date(1325376000000-0500)/").getTime()
                - JSONParserUtils.getDateFromJSONFormat("/Date(1325376000000-0000)/").getTime());
        // A plus offset is not accepted and gives null.
        assertNull(JSONParserUtils.getDateFromJSONFormat("/Date(1325376000000+0500)/"));
    }

    @Test
    public void dealsAreAllOrNothing() {
        String deal = "{name:'Pie',company:'C',target_url:'u',banner_image_file_name:'b',short_details:'s',price:'9',"
                + "headline:'h',details:'d',live:true,offer_image_url:'i',created_at:'c',"
                + "updated_at:'2012-05-01T10:20:30Z',expires_at:'never'}";
        // Ids come from the offer keys. An unparsable expires_at such as 'never' only nulls that
        // field.
        assertEquals("[5 Pie " + TEN_TWENTY + " null, 6 Tea " + TEN_TWENTY + " null]", map(parser.getDeals(
                "{offers:{'5':" + deal + ",'6':" + deal.replace("Pie", "Tea") + "}}"), d -> d.getId() + " "
                + d.getName() + " " + d.getUpdatedAt() + " " + d.getExpiresAt()));
        // One deal missing expires_at empties the whole list, even though the other deal is
        // complete.
        assertEquals("[]", parser.getDeals("{offers:{'5':" + deal + ",'6':" + deal.replace("expires_at", "x") + "}}")
                .toString());
    }

    @Test
    public void pollsGiveNullOptionsForABadOptionAndNothingForEmptyOptions() {
        // Each option's poll id is the key of its poll (3). Q2 gets a null time for 'x', and its
        // option lacking votes leaves its options null while Q2 itself stays.
        assertEquals("[3 Q1 " + TEN_TWENTY + " [1 3 Yes 4, 2 3 No 1], 4 Q2 null null]", map(parser.getPolls(
                "{polls:{'3':{question:'Q1',updated_at:'2012-05-01T10:20:30Z',poll_options:{'1':{answer:'Yes',"
                + "votes:4},'2':{answer:'No',votes:1}}},'4':{question:'Q2',updated_at:'x',poll_options:{'1':{"
                + "answer:'Maybe'}}}}}"),
                p -> p.getId() + " " + p.getQuestion() + " " + p.getUpdatedAt() + " "
                        + (p.getPollOptions() == null ? null : map(p.getPollOptions(), o -> o.getId() + " " + o.getPollId() + " " + o.getAnswer() + " "
                                + o.getVotes()))));
        // A poll whose options object is empty is left out entirely.
        assertEquals("[]", parser.getPolls("{polls:{'3':{question:'Q',updated_at:'x',poll_options:{}}}}").toString());
    }

    private static <T> String map(List<T> items, Function<T, String> describe) {
        // Renders each item with describe and joins the results in List.toString form, so each
        // assertion compares a single string.
        return items.stream().map(describe).collect(Collectors.toList()).toString();
    }
}
