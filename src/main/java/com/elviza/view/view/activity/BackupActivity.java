/*
 * Lets the user email a backup of the model's current cache: the subject carries its code and
 * name, and the HTML body holds restore links for Android and iPhone plus a readable copy of the
 * cache. The recipient field is prefilled from the model's default address on resume and written
 * back on pause, so the last typed address is kept between visits.
 */
package com.elviza.view.view.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.text.Html;
import android.view.MenuItem;
import android.widget.EditText;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.elviza.view.R;
import com.elviza.view.model.Model;
import com.nispok.snackbar.Snackbar;
import com.nispok.snackbar.SnackbarManager;
import com.nispok.snackbar.enums.SnackbarType;

public class BackupActivity extends ActionBarActivity {
	@InjectView(R.id.backup_email) EditText mail;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_backup);
        ButterKnife.inject(this);
    }

	@OnClick(R.id.backup_send)
    protected void sendEmail() {
        // Reads the model's current cache and cache info several times, so both must be set before
        // the button is pressed.
        String mySubject = "ElviZa backup of: " + Model.getModel().get_curCache().get_gcCode() + " ("+Model.getModel().get_curCache().get_name()+")";
        String recipient = mail.getText().toString();
        String ElviZaURL = Model.getModel().get_curCacheInfo().getURLAddCacheString("android");
        String ElviZaURL_IPHONE = Model.getModel().get_curCacheInfo().getURLAddCacheString("iphone");
        String myBodyText = "<p>To restore this cache in ElviZa for Android click <a href=\""+ElviZaURL + "\">" + Model.getModel().get_curCache().get_gcCode() + "</a> when reading this mail on your Android.</p>" + 
                "<p>Here is the same info in human readable format:</p>" + 
                "<hr>" + 
                Model.getModel().get_curCacheInfo().getHTMLOfCache() + 
                "<p>To restore this cache in ElviZa for iPhone click <a href=\""+ElviZaURL_IPHONE + "\">" + Model.getModel().get_curCache().get_gcCode() + "</a> when reading this mail on your iPhone, iPod or iPad.</p>"; 
        // ACTION_SENDTO with a bare mailto: URI limits matches to email apps; the recipient is
        // passed in EXTRA_EMAIL instead of in the URI.
        Intent intent = new Intent(Intent.ACTION_SENDTO);

        intent.setData(Uri.parse("mailto:"));
        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{ recipient });
        intent.putExtra(Intent.EXTRA_SUBJECT, mySubject);
        // Html.fromHtml turns the markup into styled text, so apps reading EXTRA_TEXT get links
        // instead of raw tags.
        intent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(myBodyText));

		// Without a matching app startActivity would throw, so a multi-line error snackbar is
		// shown instead.
		if (intent.resolveActivity(getPackageManager()) != null) {
		    startActivity(intent);
		} else {
            SnackbarManager.show(
                    Snackbar.with(this)
                            .text(getString(R.string.no_email_apps))
                            .colorResource(R.color.error)
                            .type(SnackbarType.MULTI_LINE));
		}
	}

    @Override
    public void onResume() {
        super.onResume();
        mail.setText(Model.getModel().get_default_mailaddress());
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stored even when empty, so clearing the field also clears the saved address.
        Model.getModel().set_default_mailaddress(mail.getText().toString());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
        // The toolbar's up arrow behaves like the back key.
        case android.R.id.home:
            super.onBackPressed();
            return true;
        default:
            break;
        }
        
        // Every item is reported as handled, including those the switch ignores.
        return true;
    }
}
