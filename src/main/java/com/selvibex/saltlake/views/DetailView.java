/*
 * Shows one listing's detail page in a WebView. The URL is built from the configured listing URL,
 * the listing id and the API key. Progress and content views are swapped before loading and again
 * when the page finishes. Any navigation to a URL other than the detail page goes to an external
 * viewer through ACTION_VIEW, and load errors show a toast.
 */
package com.selvibex.saltlake.views;

import android.content.Intent;
import android.net.Uri;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.selvibex.core.api.AppConfig;
import com.selvibex.core.city.entities.ListingEntity;
import com.selvibex.core.utils.ViewUtils;
import com.selvibex.core.views.CommonView;
import com.selvibex.saltlake.R;

public class DetailView extends CommonView {

	private ViewGroup listProgressBar;
	private ViewGroup detailContainer;
	
	private WebView webContainer;
	
	protected String getActivityName() {
		return "Detail View";
	}

	protected void init() {
		super.init();
		// initViews must run before bindData, which uses the fields it sets.
		initViews();
		bindData();
	}

	protected int getLayoutId() {
		return R.layout.detail_layout;
	}
	
	private void initViews() {
		webContainer = (WebView) findViewById(R.id.detail_web_container);
		listProgressBar = (ViewGroup) findViewById(R.id.list_progress_bar);
		detailContainer = (ViewGroup) findViewById(R.id.detail_container);
	}
	
	private void bindData() {
		// getExtras() must not be null. CategoryListView puts the entity under this
		// canonical-class-name key.
		ListingEntity entity  = (ListingEntity) getIntent().getExtras().get(ListingEntity.class.getCanonicalName());
		// Without an entity nothing is loaded, and the WebView stays empty.
		if (entity != null) {
			final String listingUrl = AppConfig.instance().getListingUrl();
			final String listingApiKey = AppConfig.instance().getListingApiKey();
			final String detailUrl =  listingUrl + "/api/id/" + entity.getId() + "?api_key=" + listingApiKey;
			
			webContainer.getSettings().setJavaScriptEnabled(true);
			
			ViewUtils.switchViewsVisibility(listProgressBar, detailContainer);			
			
			webContainer.setWebViewClient(new WebViewClient() {
				@Override
				public void onPageFinished(WebView view, String url) {
					super.onPageFinished(view, url);
					ViewUtils.switchViewsVisibility(detailContainer, listProgressBar);
				}
				
				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url) {					
					boolean result = false;
					
					// links other than the listing page open in an external browser
					if (url != null && !url.equals(detailUrl)) {
						result = true;
						goToWebsite(url);
					} else {
						result = super.shouldOverrideUrlLoading(view, url);
					}
					
					return result;
				}
				
				@Override
				public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
					super.onReceivedError(view, errorCode, description, failingUrl);
					ViewUtils.showShortToast(DetailView.this.getApplicationContext(), R.string.error_loading_detailed_listing);
				}
			});
			webContainer.loadUrl(detailUrl);
		}
	}
	
	private void goToWebsite(String url) {
		Intent i = new Intent(Intent.ACTION_VIEW);
		i.setData(Uri.parse(url));
		// FLAG_ACTIVITY_NEW_TASK starts the external viewer in its own task.
		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(i);
	}
}
