/*
 * Shows one phone number's details and acts on it. onCreate sets the layout, then initViews reads
 * the number, name and favourite flag from the launching intent, fills the name, formatted number,
 * location and photo views, and wires three click areas to onClick. onClick places a call, toggles
 * the favourite in CommUseManager and redraws the toggle through updateCommonUse, or opens the
 * call history for the number. isCommonUse is the only state that changes after setup, and it
 * drives both the stored favourite and the toggle's look.
 */
package com.altetec.dialer.callsplash.colorphone.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.altetec.dialer.callsplash.colorphone.R;
import com.altetec.dialer.callsplash.colorphone.manager.CallFlashWindow;
import com.altetec.dialer.callsplash.colorphone.manager.CommUseManager;
import com.altetec.dialer.callsplash.colorphone.manager.call.CallHelper;
import com.altetec.dialer.callsplash.colorphone.util.ResourceUtils;
import com.altetec.dialer.callsplash.colorphone.util.phone.PhoneNumberUtils;

/**
 * One contact or call-log number: photo, name, number and place, with call, favourite and recent
 * calls. Opened from the call log and the contact list with the number, the name and whether the
 * number is a favourite.
 */
public class CallerContactDetailActivity extends BaseActivity implements View.OnClickListener {

    private String phoneNumber;
    private String displayName;
    /**
     * Starts from the intent's "is_common_use" extra (false when absent) and flips on each tap of
     * the favourite area, so it must stay in step with what CommUseManager holds.
     */
    private boolean isCommonUse;

    private void initViews() {
        setPageTitle(R.string.contact_detail_title);
        Intent intent = getIntent();
        phoneNumber = intent.getStringExtra("contact_phone_num");
        displayName = intent.getStringExtra("contact_dis_name");
        isCommonUse = intent.getBooleanExtra("is_common_use", false);
        // Without a name the number stands in for it, also when the number is saved as a favourite.
        if (TextUtils.isEmpty(displayName)) {
            displayName = phoneNumber;
        }

        findViewById(TextView.class, R.id.tv_name).setText(displayName);
        findViewById(TextView.class, R.id.tv_num).setText(PhoneNumberUtils.getLocalizationNumber(phoneNumber));
        // The location lookup runs on the raw number; an empty answer shows the "unknown location"
        // text instead.
        String location = PhoneNumberUtils.getNumberLocation(phoneNumber);
        if (TextUtils.isEmpty(location)) {
            location = ResourceUtils.getString(R.string.text_contact_unknow_location);
        }
        findViewById(TextView.class, R.id.tv_location).setText(location);

        ImageView photoView = findViewById(ImageView.class, R.id.iv_contact_photo);
        Uri photoUri = CallFlashWindow.getInstance().getPhotoUri(phoneNumber);
        if (photoUri != null) {
            photoView.setImageURI(photoUri);
        }
        // This check covers two cases: no photo URI at all, and a URI that setImageURI could not
        // turn into a drawable. Either way the default head icon is shown.
        if (photoUri == null || photoView.getDrawable() == null) {
            photoView.setImageResource(R.drawable.ico_contact_head);
        }

        // Draws the toggle from the initial flag before any click can change it.
        updateCommonUse();
        bindClicks(new int[]{R.id.layout_call, R.id.layout_common_use, R.id.layout_call_history}, this);
    }

    private void updateCommonUse() {
        findViewById(ImageView.class, R.id.iv_common_use).setImageResource(
                isCommonUse ? R.drawable.ico_common_use_on : R.drawable.ico_common_use_off);
        findViewById(TextView.class, R.id.tv_common_use).setText(
                isCommonUse ? R.string.contact_detail_remove_common : R.string.contact_detail_add_common);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_call:
                CallHelper.callback(this, phoneNumber);
                break;
            case R.id.layout_common_use:
                // Favourites are stored without spaces, as the pages look them up that way.
                String number = phoneNumber.replaceAll(" ", "");
                if (isCommonUse) {
                    CommUseManager.getInstance().remove(number);
                } else {
                    CommUseManager.getInstance().save(number, displayName);
                }
                // The flag flips only after the store call, so the next tap does the opposite
                // operation: a favourite removed now is saved again on the following tap.
                isCommonUse = !isCommonUse;
                updateCommonUse();
                break;
            case R.id.layout_call_history:
                Intent intent = new Intent(this, CallerHistoryShowActivity.class);
                // The history page gets the number as received, spaces included, unlike the
                // favourite store.
                intent.putExtra("contact_num", phoneNumber);
                startActivity(intent);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initViews, because every findViewById there looks into it.
        setContentView(R.layout.activity_caller_contact_detail);
        initViews();
    }
}
