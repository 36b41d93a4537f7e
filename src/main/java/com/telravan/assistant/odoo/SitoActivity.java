/*
 * Shows one web address, passed as the url extra, in an embedded WebView under a toolbar, and
 * closes at once when that extra is missing or blank. onCreate builds the progress bar, the
 * WebView, the cookie settings and the toolbar, stores the WebView in web and the host label in
 * indirizzo, then calls loadPage. loadPage renders a cached copy when one exists and otherwise
 * fetches the live address. It then starts a background OpenSiteAction unless the cache is still
 * fresh. The lifecycle overrides pass pause, resume, back and destroy to the WebView, and skip it
 * when onCreate finished early.
 */
package com.telravan.assistant.odoo;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.view.Gravity;
import android.view.View;

import errors.ErrorLogger;



import result.Failure;



import app.ui.AppTheme;
import app.ui.CachedPage;
import app.ui.ClickActionListener;
import app.ui.OpenSiteAction;
import app.ui.PageWebViewClient;
import app.ui.SitoSaveTask;
import app.ui.SowayUtils;
import app.ui.WebProgressClient;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.functions.Function0;
import kotlin.concurrent.ThreadsKt;
import kotlin.text.StringsKt;

public final class SitoActivity extends Activity {
   /**
    * Assigned only when onCreate gets a usable address; the lifecycle methods test it for null
    * because a blank address finishes the activity before it is built.
    */
   public WebView web;
   public TextView indirizzo;

   public final TextView createToolbarButton(String label, Function0 action) {
      TextView button = new TextView(this);
      button.setText(label);
      button.setTextSize(17.0F);
      button.setGravity(Gravity.CENTER);
      button.setTextColor(AppTheme.colorText);
      button.setPadding(this.toPx(12), this.toPx(4), this.toPx(12), this.toPx(6));
      button.setClickable(true);
      button.setOnClickListener(new ClickActionListener(action, 10));
      return button;
   }

   /**
    * Prefers the cached body so the page appears without waiting for the network, then decides
    * whether to refresh it in the background.
    */
   public final void loadPage(String url) {
      Object cached;
      try {
         CachedPage page = SowayUtils.readCachedPage(this, url);
         if (page != null) {
            cached = page.body;
         } else {
            cached = null;
         }
      } catch (Throwable e) {
         // A read that throws becomes a Failure value, which the cast below maps to null, so a
         // broken cache falls back to loading the address live.
         cached = ErrorLogger.createFailure(e);
      }

      String html = (String)(cached instanceof Failure ? null : cached);
      if (html != null && !StringsKt.isBlank(html)) {
         WebView current = this.web;
         WebView view = current;
         if (current == null) {
            Intrinsics.throwUninitializedPropertyAccessException("web");
            view = null;
         }

         // Passing url as both base and history URL lets relative links and back navigation behave
         // as if the page came from the server.
         view.loadDataWithBaseURL(url, html, "text/html", "UTF-8", url);
      } else {
         WebView current = this.web;
         WebView view = current;
         if (current == null) {
            Intrinsics.throwUninitializedPropertyAccessException("web");
            view = null;
         }

         view.loadUrl(url);
      }

      // Example: a copy saved five hours ago is 18,000,000 ms old, which is under 21,600,000, so
      // the method returns here. A blank or missing copy always falls through to the refresh.
      if (html != null && !StringsKt.isBlank(html)) {
         CachedPage page = SowayUtils.readCachedPage(this, url);
         // Skip the background refresh while the cached copy is less than six hours old
         if (page != null && System.currentTimeMillis() - page.timestamp < 21600L * 1000) {
            return;
         }
      }

      // The refresh runs on a new thread so the UI thread is not blocked; OpenSiteAction is given
      // the activity and the address.
      ThreadsKt.thread(true, false, null, null, -1, new OpenSiteAction(this, url));
   }

   public final int toPx(int dp) {
      return (int)((float)dp * this.getResources().getDisplayMetrics().density);
   }

   @Override
   public final void onBackPressed() {
      WebView current = this.web;
      if (current != null) {
         WebView view = current;
         if (current == null) {
            Intrinsics.throwUninitializedPropertyAccessException("web");
            view = null;
         }

         if (view.canGoBack()) {
            view = this.web;
            current = view;
            if (view == null) {
               Intrinsics.throwUninitializedPropertyAccessException("web");
               current = null;
            }

            current.goBack();
            return;
         }
      }

      super.onBackPressed();
   }

   @Override
   public final void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      // A missing extra is treated like an empty one, so both reach the blank check and finish the
      // activity.
      String url = this.getIntent().getStringExtra("url");
      String empty = "";
      if (url == null) {
         url = "";
      }

      if (StringsKt.isBlank(url)) {
         this.finish();
      } else {
         // Horizontal bar on a 0 to 100 scale, hidden at start and handed to WebProgressClient.
         ProgressBar progress = new ProgressBar(this, null, android.R.attr.progressBarStyleHorizontal);
         progress.setMax(100);
         progress.setVisibility(View.GONE);
         WebView webView = new WebView(this);
         // JavaScript and DOM storage are enabled. A wide viewport with overview mode fits wide
         // pages to the screen width, and pinch zoom works without the on-screen zoom buttons.
         webView.getSettings().setJavaScriptEnabled(true);
         webView.getSettings().setDomStorageEnabled(true);
         webView.getSettings().setUseWideViewPort(true);
         webView.getSettings().setLoadWithOverviewMode(true);
         webView.getSettings().setBuiltInZoomControls(true);
         webView.getSettings().setDisplayZoomControls(false);
         webView.setWebChromeClient(new WebProgressClient(progress));
         webView.setWebViewClient(new PageWebViewClient(this));
         this.web = webView;
         // Cookies, including third-party ones for this WebView, are accepted, so sites that set
         // them keep their state between requests.
         CookieManager.getInstance().setAcceptCookie(true);
         CookieManager cookieManager = CookieManager.getInstance();
         WebView current = this.web;
         WebView cookieTarget = current;
         if (current == null) {
            Intrinsics.throwUninitializedPropertyAccessException("web");
            cookieTarget = null;
         }

         cookieManager.setAcceptThirdPartyCookies(cookieTarget, true);
         TextView address = new TextView(this);
         // Only the host is shown. For an address without one, such as a bare path, getHost
         // returns null and the label stays empty. A middle ellipsis keeps both ends of a long
         // host visible.
         Uri uri = Uri.parse(url);
         String title = empty;
         String host = uri.getHost();
         if (host != null) {
            title = host;
         }

         address.setText(title);
         address.setTextSize(13.0F);
         address.setMaxLines(1);
         TextUtils.TruncateAt truncate = TextUtils.TruncateAt.MIDDLE;
         address.setEllipsize(truncate);
         address.setTextColor(AppTheme.colorText);
         this.indirizzo = address;
         LinearLayout toolbar = new LinearLayout(this);
         toolbar.setOrientation(LinearLayout.HORIZONTAL);
         toolbar.setGravity(Gravity.CENTER_VERTICAL);
         toolbar.setBackgroundColor(AppTheme.colorToolbar);
         int padding = this.toPx(6);
         toolbar.setPadding(padding, padding, padding, padding);
         // Toolbar order: the ✕ and ☰ buttons run SitoSaveTask built with 0 and 1, then comes the
         // weighted address label, then ↗ running OpenSiteAction with the toolbar and the address.
         toolbar.addView(this.createToolbarButton("\u2715", new SitoSaveTask(this, 0)));
         toolbar.addView(this.createToolbarButton("\u2630", new SitoSaveTask(this, 1)));
         TextView currentAddress = this.indirizzo;
         TextView addressView = currentAddress;
         if (currentAddress == null) {
            Intrinsics.throwUninitializedPropertyAccessException("indirizzo");
            addressView = null;
         }

         LinearLayout.LayoutParams addressParams = new LinearLayout.LayoutParams(0, -2, 1.0F);
         addressParams.leftMargin = this.toPx(4);
         addressParams.rightMargin = this.toPx(4);
         toolbar.addView(addressView, addressParams);
         toolbar.addView(this.createToolbarButton("\u2197", new OpenSiteAction(toolbar, this, url)));
         LinearLayout root = new LinearLayout(this);
         root.setOrientation(LinearLayout.VERTICAL);
         root.setBackgroundColor(AppTheme.colorBackground);
         root.addView(toolbar, new LinearLayout.LayoutParams(-1, -2));
         root.addView(progress, new LinearLayout.LayoutParams(-1, this.toPx(3)));
         FrameLayout container = new FrameLayout(this);
         WebView currentWeb = this.web;
         WebView content = currentWeb;
         if (currentWeb == null) {
            Intrinsics.throwUninitializedPropertyAccessException("web");
            content = null;
         }

         container.addView(content, new FrameLayout.LayoutParams(-1, -1));
         // Height 0 with weight 1 makes the WebView container fill the space the toolbar and the 3
         // dp progress bar leave.
         root.addView(container, new LinearLayout.LayoutParams(-1, 0, 1.0F));
         this.setContentView(root);
         this.loadPage(url);
      }
   }

   @Override
   public final void onDestroy() {
      // The WebView is detached from its parent before destroy, since WebView.destroy expects a
      // view no longer in the hierarchy. The null test covers an activity that finished before the
      // view was built.
      WebView current = this.web;
      if (current != null) {
         WebView view = current;
         if (current == null) {
            Intrinsics.throwUninitializedPropertyAccessException("web");
            view = null;
         }

         ViewParent parent = view.getParent();
         ViewGroup group = null;
         if (parent instanceof ViewGroup) {
            group = (ViewGroup)parent;
         }

         if (group != null) {
            current = this.web;
            WebView child = current;
            if (current == null) {
               Intrinsics.throwUninitializedPropertyAccessException("web");
               child = null;
            }

            group.removeView(child);
         }

         current = this.web;
         WebView toDestroy = current;
         if (current == null) {
            Intrinsics.throwUninitializedPropertyAccessException("web");
            toDestroy = null;
         }

         toDestroy.destroy();
      }

      super.onDestroy();
   }

   @Override
   public final void onPause() {
      super.onPause();
      // Passing pause and resume on lets the WebView halt and restart its work while the activity
      // is hidden.
      WebView current = this.web;
      if (current != null) {
         WebView view = current;
         if (current == null) {
            Intrinsics.throwUninitializedPropertyAccessException("web");
            view = null;
         }

         view.onPause();
      }
   }

   @Override
   public final void onResume() {
      super.onResume();
      WebView current = this.web;
      if (current != null) {
         WebView view = current;
         if (current == null) {
            Intrinsics.throwUninitializedPropertyAccessException("web");
            view = null;
         }

         view.onResume();
      }
   }
}
