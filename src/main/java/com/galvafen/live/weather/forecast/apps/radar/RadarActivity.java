/*
 * Shows a radar map in a WebView and drives it by injecting JavaScript against the page's W
 * object. onCreate reads the saved radar type and the address name from the intent, then starts a
 * RadarPresenter. The presenter reports back through RadarCallback with showAddress and
 * showLocation. Picking a type in the drop menu goes through onTypeSelected to changeLayer and
 * changeMetric. One Handler carries the page-load timeout and, once per activity, a delayed
 * re-apply of centre and layer after the first page finishes. onDestroy drops all of these.
 */
package com.galvafen.live.weather.forecast.apps.radar;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.galvafen.live.weather.forecast.apps.FeatureFlags;
import com.galvafen.live.weather.forecast.apps.R;
import com.galvafen.live.weather.forecast.apps.base.BaseActivity;
import com.galvafen.live.weather.forecast.apps.database.PreferenceHelper;
import com.galvafen.live.weather.forecast.apps.models.AppSettings;
import com.galvafen.live.weather.forecast.apps.models.Location.Address;
import com.galvafen.live.weather.forecast.apps.models.radar.RadarType;
import com.galvafen.live.weather.forecast.apps.radar.dropmenu.RadarMenuView;
import com.galvafen.live.weather.forecast.apps.utils.ViewUtils;
import com.galvafen.live.weather.forecast.apps.utils.radar.RadarLayerUtils;
import com.galvafen.live.weather.forecast.apps.weather.AppConstants;
import com.utility.DebugLog;
import com.utility.UtilsLib;

public class RadarActivity extends BaseActivity implements RadarCallback {
  @BindView(R.id.tv_address_radar)
  TextView tvAddressRadar;
  @BindView(R.id.tv_type_radar)
  TextView tvTypeRadar;
  @BindView(R.id.btn_radar_reload)
  ImageView btnRadarReload;
  @BindView(R.id.btn_radar_gift)
  ImageView btnRadarGift;
  @BindView(R.id.view_title_radar)
  LinearLayout viewTitleRadar;
  @BindView(R.id.btn_back_radar)
  LinearLayout btnBackRadar;
  @BindView(R.id.iv_drop_menu)
  ImageView ivDropMenu;
  @BindView(R.id.btn_drop_menu_radar)
  LinearLayout btnDropMenuRadar;
  @BindView(R.id.iv_close_radar)
  ImageView ivCloseRadar;
  @BindView(R.id.fr_drop_menu_radar)
  FrameLayout frDropMenuRadar;
  @BindView(R.id.rl_content_radar)
  RelativeLayout rlContentRadar;
  @BindView(R.id.fr_ads_radar)
  FrameLayout frAdsRadar;
  @BindView(R.id.web_view_radar)
  WebView webViewRadar;
  @BindView(R.id.tv_progress)
  TextView tvProgress;
  @BindView(R.id.progressBar)
  ProgressBar progressBar;
  @BindView(R.id.rl_progress)
  RelativeLayout rlProgress;
  /**
   * This is the activity itself, set in onCreate.
   */
  private Context context;
  private RadarPresenter radarPresenter;
  private String addressName;
  private RadarMenuView dropMenuView;
  /**
   * Tracks whether the drop menu is showing. onTypeSelected resets it because it closes the menu
   * without going through toggleDropMenu.
   */
  private boolean menuOpen = false;
  /**
   * Created lazily by whichever of scheduleLoadTimeout or onPageFinished runs first.
   */
  private Handler handler;
  /**
   * Set on the first onPageFinished, so retryLoad is posted once per activity rather than after
   * every page load.
   */
  private boolean pageLoadScheduled = false;

  /**
   * These stay 0.0 until showLocation runs. The initial page URL in initWebView is built
   * from whatever values they hold at that point.
   */
  private double latitude = 0.0;
  private double longitude = 0.0;
  /**
   * A radar type key. Its overlay name goes into the initial URL and the injected scripts.
   * onCreate replaces this default with the saved preference.
   */
  private String currentLayer = RadarLayerUtils.DEFAULT_TYPE;
  /**
   * Runs when a page has not finished within the timeout. It stops loading and hides the progress
   * overlay.
   */
  Runnable timeoutRunnable = new Runnable() {
    @Override
    public void run() {
      if (webViewRadar != null) {
        webViewRadar.stopLoading();
        rlProgress.setVisibility(View.GONE);
      }
    }
  };

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_radar);
    ButterKnife.bind(this);
    context = this;
    // currentLayer must be read before initWebView, which puts its overlay name into the
    // initial URL.
    currentLayer = PreferenceHelper.getRadarType(context);
    readAddressName();
    // The presenter receives the intent's address name, which is null when the extra is absent.
    radarPresenter = new RadarPresenter(context, addressName);
    radarPresenter.setView(this);
    radarPresenter.refresh();
    initWebView();
    tvTypeRadar.setText(RadarLayerUtils.getTypeTitle(context, currentLayer));
  }

  private void readAddressName() {
    Bundle bundle = getIntent().getExtras();
    // When the extra is missing, addressName stays null, and that null is what onBackPressed
    // returns in the result.
    if (bundle != null && bundle.containsKey("ADDRESS_NAME")) {
      addressName = getIntent().getStringExtra("ADDRESS_NAME");
    }
  }

  private void toggleDropMenu() {
    // The network check applies only to opening the menu; closing is always allowed.
    if (!menuOpen && !UtilsLib.isNetworkConnect(context)) {
      UtilsLib.showToast(context, context.getString(R.string.network_not_found));
      return;
    }
    menuOpen = !menuOpen;
    if (menuOpen) {
      showDropMenu();
    } else {
      hideDropMenu();
    }
  }

  private void showDropMenu() {
    frDropMenuRadar.setVisibility(View.VISIBLE);
    ivCloseRadar.setVisibility(View.VISIBLE);
    ivDropMenu.setVisibility(View.GONE);
    if (frDropMenuRadar != null) {
      // A new RadarMenuView is made on each open. hideDropMenu removes it along with every other
      // child of the frame.
      dropMenuView = new RadarMenuView(getActivityContext(), this);
      frDropMenuRadar.addView(dropMenuView);
    }
  }

  private void hideDropMenu() {
    frDropMenuRadar.removeAllViews();
    frDropMenuRadar.setVisibility(View.GONE);
    ivCloseRadar.setVisibility(View.GONE);
    ivDropMenu.setVisibility(View.VISIBLE);
  }

  @OnClick(R.id.btn_back_radar)
  void onBack() {
    onBackPressed();
  }

  @Override
  public void onBackPressed() {
    // MainActivity (request 888) turns its pager back to this address.
    setResult(RESULT_OK, new Intent().putExtra("ADDRESS_NAME", addressName));
    super.onBackPressed();
  }

  /**
   * This does not reload the page. It re-sends the stored centre and the current layer through
   * showLocation, using 0.0,0.0 until a location has arrived.
   */
  @OnClick(R.id.btn_radar_reload)
  void onReload() {
    // reload
    showLocation(latitude, longitude);
  }

  @OnClick(R.id.btn_radar_gift)
  void onShowGift() {
  }

  @OnClick({R.id.iv_drop_menu, R.id.iv_close_radar})
  void onShowMenuRadarOverlayType() {
    toggleDropMenu();
  }

  /**
   * currentLayer is updated before changeLayer runs, so a later reload or retry re-applies the
   * chosen type.
   */
  @Override
  public void onTypeSelected(RadarType type) {
    // update ui
    menuOpen = false;
    tvTypeRadar.setText(type.title);
    hideDropMenu();
    currentLayer = type.type;
    changeLayer(type.type);
  }

  /**
   * For example, an overlay name X produces W.store.set('overlay', 'X') in the page, then the
   * metric for the same type is set.
   */
  void changeLayer(String radarType) {
    StringBuilder js = new StringBuilder();
    js.append("W.store.set('overlay', '");
    js.append(RadarLayerUtils.getOverlayName(radarType));
    js.append("')");
    webViewRadar.loadUrl("javascript:" + js.toString());
    DebugLog.loge("changeLayer\n" + js.toString());

    changeMetric(radarType);
  }

  void changeMetric(String radarType) {

    // An empty metric name means the type has no metric to set, so no script is sent.
    String metricName = RadarLayerUtils.getMetricName(getActivityContext(), radarType);
    if (metricName.isEmpty()) {
      return;
    }
    StringBuilder js = new StringBuilder();
    // For overlay name X and metric M this builds W.overlays.X.setMetric('M').
    js.append("W.overlays." + RadarLayerUtils.getOverlayName(radarType) + ".setMetric('");
    js.append(metricName);
    js.append("')");

    webViewRadar.loadUrl("javascript:" + js.toString());
    DebugLog.loge("changeMetric:\n" + js.toString());
  }

  @Override
  public void showAddress(Address address) {
    tvAddressRadar.setText(address.getFormatted_address());
    // The title here comes from the saved preference, not from currentLayer.
    tvTypeRadar.setText(RadarLayerUtils.getTypeTitle(context, PreferenceHelper.getRadarType(context)));
  }

  @Override
  public void showLocation(double latitude, double longitude) {
    try {
      this.latitude = latitude;
      this.longitude = longitude;
      StringBuilder js = new StringBuilder();
      js.append("W.maps.setView([" + latitude + "," + longitude + "])");
      webViewRadar.loadUrl("javascript:" + js.toString());
      // reload layer
      changeLayer(currentLayer);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  @SuppressLint("SetJavaScriptEnabled")
  public void initWebView() {
    WebSettings webSettings = webViewRadar.getSettings();
    webSettings.setJavaScriptEnabled(true);
    // Latitude, longitude, overlay name and the metric parameter are taken from the fields as they
    // are at this moment.
    String url = "http://radar.forecast.example/en/radar-mobile?lat=" + latitude + "&lng=" + longitude
        + "&overlay=" + RadarLayerUtils.getOverlayName(currentLayer) + RadarLayerUtils.getMetricParam(getActivityContext(),
        currentLayer);
    webViewRadar.loadUrl(url);
    webViewRadar.setBackgroundColor(Color.TRANSPARENT);
    webViewRadar.getSettings().setSupportZoom(true);
    webViewRadar.getSettings().setAllowContentAccess(true);
    try {
      webViewRadar.onResume();
    } catch (Exception e) {
      e.printStackTrace();
    }

    webViewRadar.setWebChromeClient(new WebChromeClient() {
      @SuppressLint("DefaultLocale")
      @Override
      public void onProgressChanged(WebView view, int newProgress) {
        try {
          // The progress value is shown as a percentage; for example, 42 becomes "42%".
          tvProgress.setText(String.format("%d%%", newProgress));
        } catch (Exception e) {
        }
      }
    });

    webViewRadar.setWebViewClient(new WebViewClient() {

      @Override
      public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        // Each page start hides the WebView behind the progress overlay and restarts the timeout.
        webViewRadar.setVisibility(View.INVISIBLE);
        rlProgress.setVisibility(View.VISIBLE);

        scheduleLoadTimeout();
      }

      @Override
      public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        try {
          if (handler == null) {
            handler = new Handler();
          }
          // The page finished, so the pending timeout is cancelled.
          handler.removeCallbacks(timeoutRunnable);
        } catch (Exception e) {
        }
        if (rlProgress != null) {
          rlProgress.setVisibility(View.GONE);
          webViewRadar.setVisibility(View.VISIBLE);
        }
        if (!pageLoadScheduled) {
          pageLoadScheduled = true;
          // retryLoad runs 2.5 s after the first finish.
          handler.postDelayed(this::retryLoad, 2500);
        }
      }

      // Checking that rlProgress is non-null is how this confirms the views are still bound. It
      // may send a metric script using the TEMPERATURE metric's string as the type. Then it
      // re-centres, which re-applies currentLayer, and re-centres again 1.5 s later, about 4 s
      // after the first finish.
      private void retryLoad() {
        if (rlProgress != null) {
          if (!currentLayer.equalsIgnoreCase(RadarLayerUtils.RadarMetric.TEMPERATURE.toString())) {
            changeMetric(RadarLayerUtils.RadarMetric.TEMPERATURE.toString());
          }

          showLocation(latitude, longitude);

          handler.postDelayed(this::reloadLocation, 1500);
        }
      }

      private void reloadLocation() {
        showLocation(latitude, longitude);
      }

      @Override
      public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        // the default implementation cancels the request
        super.onReceivedSslError(view, handler, error);
      }

      @Override
      public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        super.onReceivedError(view, request, error);
        DebugLog.loge("");
      }

      @Override
      public void onReceivedHttpError(WebView view, WebResourceRequest request,
          WebResourceResponse errorResponse) {
        super.onReceivedHttpError(view, request, errorResponse);
        DebugLog.loge("");
      }

    });
  }

  private void scheduleLoadTimeout() {
    if (handler == null) {
      handler = new Handler();
    }
    // Removing before posting keeps a single pending timeout per page start.
    handler.removeCallbacks(timeoutRunnable);
    handler.postDelayed(timeoutRunnable, 60 * 1500); // 90 seconds to load the page; if there is no response, stop
    // loading the page.
  }

  @Override
  public void showSettings(AppSettings settings) {

  }

  @Override
  protected void onResume() {
    super.onResume();
    if (FeatureFlags.ADS_ENABLED) {
      // The shared banner is re-attached on every resume when ads are enabled.
      ViewUtils.attachAdView(frAdsRadar, AppConstants.bannerAdView);
    }
  }

  @Override
  protected void onDestroy() {
    // Exceptions are ignored so that super.onDestroy() is always reached. The timeout and the
    // retries still posted are dropped with the page.
    try {
      if (handler != null) handler.removeCallbacksAndMessages(null);
      webViewRadar.stopLoading();
      webViewRadar.destroy();
      // This runs after the WebView is destroyed. If an earlier step throws, it is skipped.
      radarPresenter.detachView();
    } catch (Exception e) {

    }
    super.onDestroy();
  }

}
