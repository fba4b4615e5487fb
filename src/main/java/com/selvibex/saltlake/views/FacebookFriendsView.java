/*
 * Lists the user's Facebook friends, sorted by last online time. If the user is not marked as
 * logged in to Facebook, init starts FacebookConnectView for a result and finishes when it returns
 * code 1. Otherwise init, and onResume while logged in, call getFriends. getFriends restores the
 * saved session and requests "/me/friends". It reformats that JSON, stores it on the user data
 * manager and sends it to the app server with getFriendsAssociate. The server reply is parsed into
 * items, sorted and bound to the list. The progress dialog is shown before the Facebook request
 * and closed on either server outcome.
 */
package com.selvibex.saltlake.views;

import android.app.ProgressDialog;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.android.AsyncFacebookRunner;
import com.facebook.android.Facebook;
import com.selvibex.core.AppManager;
import com.selvibex.core.UserDataManager;
import com.selvibex.core.ViewHolder;
import com.selvibex.core.api.AsyncCallback;
import com.selvibex.core.api.JSONParserUtils;
import com.selvibex.core.entities.FriendItem;
import com.selvibex.core.utils.AppHttpUtils;
import com.selvibex.core.utils.AppUtils;
import com.selvibex.core.utils.ViewUtils;
import com.selvibex.core.views.CommonView;
import com.selvibex.facebook.AsyncRequestListener;
import com.selvibex.facebook.SessionStore;
import com.selvibex.saltlake.R;

import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class FacebookFriendsView extends CommonView {

    private ProgressDialog progress;
    private ListView list;
    /**
     * Replaced on every successful server reply; the adapter reads this field directly rather than
     * keeping its own copy.
     */
    private List<FriendItem> items;

    @Override
    protected int getLayoutId() {
        return R.layout.facebook_friends;
    }

    @Override
    protected void init() {
        try {
            super.init();
            initViews();
            UserDataManager manager = AppManager.instance().user();
            if (!manager.isLoggedInFacebook()) {
                Intent i = new Intent(getApplicationContext(), FacebookConnectView.class);
                // Request code 1 is not checked later; onActivityResult looks only at the result
                // code.
                startActivityForResult(i, 1);
            } else {
                getFriends();
            }
        } catch (Exception e) {
            // Any exception during setup, including from the login check, shows the load error
            // message instead of crashing.
            showLoadErrorMessage();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 1 is the code FacebookConnectView sets on cancel. Any other result leaves this activity
        // open, and onResume loads friends once the login flag is set.
        if (resultCode == 1) {
            // facebook connecting was canceled
            finish();
        }
    }

    private void initViews() {
        initListView();
        // shouldHaveAds returns false in this class, so the banner is never added here.
        if (shouldHaveAds()) {
            initAdsBanner();
        }
        progress = ViewUtils.getProgressDialog(this, R.string.getting_friends, true);
    }

    @Override
    protected boolean shouldHaveAds() {
        return false;
    }

    @Override
    protected boolean shouldUseRadio() {
        return false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A failure here only dismisses the progress dialog, so no spinner is left showing.
        try {
            UserDataManager userDataManager = AppManager.instance().user();
            if (userDataManager.isLoggedInFacebook()) {
                getFriends();
            }
        } catch (Exception e) {
            if (progress != null) {
                progress.dismiss();
            }
        }
    }

    private void initListView() {
        list = (ListView) findViewById(R.id.friends_list_view);
        list.setItemsCanFocus(false);
    }

    private void initAdsBanner() {
        View banner = ViewUtils.getAdsWebView(this, AppUtils.instance().getTwitterAdsUrl());

        ViewGroup container = (ViewGroup) findViewById(R.id.friends_ads_container);
        container.removeAllViews();
        container.addView(banner);
    }

    private void fillListViewWithData() {
        // getCount and getItem are overridden to read the items field on each call, so they always
        // reflect the list this adapter was built from.
        ArrayAdapter<FriendItem> friendsAdapter = new ArrayAdapter<FriendItem>(
                getApplicationContext(), android.R.layout.simple_list_item_1, items) {

            // Inflates with the activity as context, while the superclass gets the application
            // context.
            private LayoutInflater mInflater = LayoutInflater.from(FacebookFriendsView.this);

            @Override
            public int getCount() {
                return items.size();
            }

            @Override
            public FriendItem getItem(int position) {
                return items.get(position);
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                ViewHolder.FriendListItem holder;
                // Row views are reused; a new row stores its TextViews in a holder in the view tag
                // so recycled rows skip findViewById.
                if (convertView == null) {
                    convertView = mInflater.inflate(R.layout.friends_item_layout, null);
                    holder = new ViewHolder.FriendListItem();
                    holder.setNameView((TextView) convertView.findViewById(R.id.friend_item_name));
                    holder.setOnlineTimeView((TextView) convertView
                            .findViewById(R.id.friend_item_online_time));
                    convertView.setTag(holder);
                } else {
                    holder = (ViewHolder.FriendListItem) convertView.getTag();
                }
                holder.getNameView().setText(items.get(position).getName());
                // hh is a 12-hour clock and a is the AM/PM marker; for example, 5 March at 14:07
                // prints as "Mar 5 02:07 PM" in an English locale.
                SimpleDateFormat onlineTimeFormat = new SimpleDateFormat("MMM d hh:mm a");
                Date onlineTime = items.get(position).getOnlineTime();

                if (onlineTime != null) {
                    holder.getOnlineTimeView().setText(onlineTimeFormat.format(onlineTime));
                } else {
                    holder.getOnlineTimeView().setText("Unknown date");
                }

                return convertView;
            }
        };
        list.setAdapter(friendsAdapter);
    }

    private void getFriends() {
        // A fresh Facebook instance is filled from the session store on each call, so it uses
        // whatever session FacebookConnectView last saved.
        final Facebook facebook = new Facebook();
        SessionStore.restore(facebook, this);
        // show progress dialog
        try {
            if (progress != null) {
                progress.show();
            }
        } catch (Throwable e) {

        }

        AsyncFacebookRunner facebookRunner = new AsyncFacebookRunner(facebook);
        facebookRunner.request("/me/friends", new AsyncRequestListener() {

            public void onComplete(JSONObject jsonData) {
                // The same reformatted array string is both stored on the user and sent to the
                // server below.
                JSONArray changedJsonObj = JSONParserUtils.instance().changeJsonFriendsFormat(
                        jsonData);

                AppManager.instance().user().setFacebookFriends(changedJsonObj.toString());

                AsyncCallback<String> callback = new AsyncCallback<String>() {

                    public void onResult(String result) {
                        // The server reply, not the Facebook reply, decides the list contents and
                        // online times.
                        items = JSONParserUtils.instance().getFacebookFriends(result);
                        Collections.sort(items, new FriendsSortByDate());
                        fillListViewWithData();
                        closeProgressDialog();
                    }

                    public void onError(String message, Throwable th) {
                        closeProgressDialog();
                        ViewUtils.showShortToast(FacebookFriendsView.this,
                                R.string.facebook_get_friend_error);
                    }
                };

                UserDataManager manager = AppManager.instance().user();
                // The server call carries the stored credentials, Facebook UID and name along with
                // the friends JSON.
                AppHttpUtils.getFriendsAssociate(callback, manager.getUserCredentials(),
                        manager.getFacebookUID(), manager.getName(), changedJsonObj.toString());
            }
        });
    }

    /**
     * Dismiss errors are ignored, for example when the dialog's window is already gone.
     */
    private void closeProgressDialog() {
        try {
            if (progress != null) {
                progress.dismiss();
            }
        } catch (Exception e) {
        }
    }

    @Override
    protected String getActivityName() {
        return "friends";
    }

    // newest first; friends without an online time go last
    private class FriendsSortByDate implements Comparator<FriendItem> {

        /**
         * Null friends and friends with a null online time sort last. Otherwise the arguments are
         * compared in reverse: with times 10:00 and 12:00, time2.compareTo(time) is positive, so
         * the 12:00 friend comes first.
         */
        public int compare(FriendItem friend, FriendItem friend2) {
            if (friend == null && friend2 == null) {
                return 0;
            } else if (friend == null) {
                return 1;
            } else if (friend2 == null) {
                return -1;
            }
            Date time = friend.getOnlineTime();
            Date time2 = friend2.getOnlineTime();
            if (time == null && time2 == null) {
                return 0;
            } else if (time == null) {
                return 1;
            } else if (time2 == null) {
                return -1;
            }
            return time2.compareTo(time);
        }
    }
}
