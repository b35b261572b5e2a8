/*
 * Shows the privacy policy in a WebView, loading the URL from a string resource when UiHelper
 * reports a network and a bundled asset page otherwise. A progress dialog is shown before either
 * load and is closed by the WebViewClient when the page finishes, or at once if loadUrl throws.
 * Load errors are reported as a toast carrying the WebView's description.
 */
package krk.timerlock.timervault;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import ads.FileHelper;
import ads.UiHelper;

public class PrivacyPolicyActivity extends AppCompatActivity {
    WebView webView;
    ProgressDialog progressDialog;
    ImageView backButton;

    @Override
    public void attachBaseContext(Context newBase) {
        super.attachBaseContext(FileHelper.wrapContextWithLocale(newBase, FileHelper.getLanguageCode(newBase)));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        UiHelper.applyStatusBarStyle(this,getWindow());

        setContentView(R.layout.activity_privacy_policy);

        // Cancelable and closable by an outside touch, so the user can dismiss the spinner if
        // onPageFinished never arrives.
        progressDialog = new ProgressDialog(this, ProgressDialog.THEME_DEVICE_DEFAULT_LIGHT);
        progressDialog.setMessage(getResources().getString(R.string.please_wait));
        progressDialog.setCancelable(true);
        progressDialog.setCanceledOnTouchOutside(true);

        backButton = (ImageView) findViewById(R.id.fback);
        webView = (WebView) findViewById(R.id.webView1);
        // Captured so the anonymous WebViewClient can use the activity as the toast context.
        final PrivacyPolicyActivity activity = this;


        backButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            public void onPageFinished(WebView view, String url) {
                progressDialog.dismiss();
                super.onPageFinished(view, url);
            }

            // Only shows a toast and does not dismiss the progress dialog; only onPageFinished and
            // the catch blocks do that.
            public void onReceivedError(WebView view, int errorCode,
                                        String description, String failingUrl) {
                Toast.makeText(activity, description, Toast.LENGTH_SHORT).show();
            }
        });

        if(UiHelper.getInstance(getApplicationContext()).isNetworkAvailable(getApplicationContext())){
            progressDialog.show();

            try {
                webView.loadUrl(getString(R.string.privacy_policy_url));

            } catch (Exception e) {
                progressDialog.dismiss();

            }
        }
        else {
            progressDialog.show();
            try {
                // Offline fallback is the copy shipped in the app's assets folder, followed by a
                // toast asking the user to connect.
                webView.loadUrl("file:///android_asset/Privacypolicy.html");
            } catch (Exception e) {

                progressDialog.dismiss();
            }
            Toast.makeText(getApplicationContext(), getResources().getString(R.string.please_connect_to_internet), Toast.LENGTH_SHORT).show();
        }

    }
}
