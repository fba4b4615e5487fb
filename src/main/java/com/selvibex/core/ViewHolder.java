/*
 * Holds a list row's text views so they can be reached again without another lookup: one holder
 * kind for city rows, one for friend rows.
 */
package com.selvibex.core;

import android.widget.TextView;

/**
 * Row holders kept in a list row's tag, so its text views are looked up only once.
 */
public class ViewHolder {

    /**
     * An upper and a lower label; each stays null until its setter runs.
     */
    public static class CityListItem {

        private TextView upperLabel;

        private TextView lowerLabel;

        public TextView getUpperLabel() {
            return upperLabel;
        }

        public void setUpperLabel(TextView upperLabel) {
            this.upperLabel = upperLabel;
        }

        public TextView getLowerLabel() {
            return lowerLabel;
        }

        public void setLowerLabel(TextView lowerLabel) {
            this.lowerLabel = lowerLabel;
        }
    }

    /**
     * A name view and an online-time view; each getter returns null until its setter has run.
     */
    public static class FriendListItem {

        private TextView nameView;

        private TextView onlineTimeView;

        public TextView getNameView() {
            return nameView;
        }

        public void setNameView(TextView nameView) {
            this.nameView = nameView;
        }

        public TextView getOnlineTimeView() {
            return onlineTimeView;
        }

        public void setOnlineTimeView(TextView onlineTimeView) {
            this.onlineTimeView = onlineTimeView;
        }
    }
}
