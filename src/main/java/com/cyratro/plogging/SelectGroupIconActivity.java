/*
 * Lets the user pick a group icon from a list fetched from the server and returns the choice to
 * the calling activity. initialViewStatus sends GroupIconListRequest and shows a waiting dialog.
 * responseSuccess fills imageURLArray for the grid and, at the same index, the static
 * Constants.GROUP_ICON_ID_ARRAY with the local file path for each icon. Tapping a grid cell
 * records its position in selectedIndex, and Confirm either returns the file path at that index or
 * warns that nothing is chosen.
 */
package com.cyratro.plogging;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.cyratro.plogging.commands.GroupIconListRequest;
import com.cyratro.plogging.commands.ServerRequest;
import com.cyratro.plogging.commands.ServerResponseHandler;
import com.cyratro.plogging.dialogs.CustomDialog;

import org.json.JSONArray;

public class SelectGroupIconActivity extends BaseActivity implements ServerResponseHandler{

    private final String LOG_TAG = this.getClass().getSimpleName();
    private TextView mBackButton;
    private GridView gridView;
    private String[] imageURLArray;
    private Context mContext;
    private CustomDialog mCustomDialog;
    private TextView mConfirmButton;
    private ServerRequest mGetGroupIconRequest;

    /**
     * -1 means nothing is selected; otherwise it is a grid position that indexes both icon arrays
     * filled in responseSuccess.
     */
    private int selectedIndex = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate, so the context and dialog already exist if the base class
        // runs the view setup, which sends the request and shows the dialog, during its own
        // onCreate.
        mContext = this;
        mCustomDialog = new CustomDialog();
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void assignViewId() {
        setContentView(R.layout.dialog_select_group_icon);
        mBackButton = findViewById(R.id.back_button);
        gridView = (GridView) findViewById(R.id.group_icon_layout);
        mConfirmButton = (TextView) findViewById(R.id.confirm_button);
    }

    @Override
    protected void initialViewStatus() {
        mBackButton.setOnClickListener(buttonHandler);
        setGetGroupIconRequest();
        mConfirmButton.setOnClickListener(new ConfirmClickListener());
    }

    private void setupGridView() {
        // The grid is built only when at least one icon URL was received.
        if (imageURLArray.length < 1) {
            return;
        }
        ImageAdapter adapter = new ImageAdapter(mContext, imageURLArray);
        gridView.setNumColumns(2);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                //Clears all the previous selections
                for (int i = 0; i < parent.getChildCount(); i++) {
                    View child = parent.getChildAt(i);
                    if (child != null) {
                        child.setSelected(false);
                    }
                }
                //sets selected to the clicked view
                view.setSelected(true);

                // Records the adapter position, which matches the index used to fill both arrays
                // in responseSuccess.
                selectedIndex = position;
            }
        });
    }

    private class ConfirmClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            if(selectedIndex != -1) {
                sendIconResIdBack(selectedIndex);
            } else {
                showWarningDialog();
            }
        }
    }

    private void showWarningDialog() {
        mCustomDialog.createOneMessageOneButtonDialog(this, R.string.select_your_group_please, R.string.ok, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mCustomDialog.dismiss();
            }
        });
        mCustomDialog.show();
    }

    public void showWarningDialog(int res) {
        mCustomDialog.createOneMessageOneButtonDialog(this, res, R.string.ok, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mCustomDialog.dismiss();
            }
        });
        mCustomDialog.show();
    }

    View.OnClickListener buttonHandler = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.back_button:
                    finish();
                    break;
                default:
                    break;
            }
        }
    };

    private void sendIconResIdBack(final int iconIndex) {
        final Intent intent = new Intent();
        // Returns the local file path stored for this index, not the image URL.
        intent.putExtra("group_icon_file", Constants.GROUP_ICON_ID_ARRAY[iconIndex]);
        Log.d(LOG_TAG, "sendIconResIdBack=>iconName=" + Constants.GROUP_ICON_ID_ARRAY[iconIndex]);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    // get group icon list
    protected void setGetGroupIconRequest() {
        // Uses the stored login token; the answer arrives in responseSuccess, responseFailed or
        // unknownError.
        mGetGroupIconRequest = new GroupIconListRequest(this, getLoginToken(mContext));
        mGetGroupIconRequest.sendRequest();

        mCustomDialog.createWaitingMessageDialog(this, R.string.loading);
        mCustomDialog.show();
    }

    @Override
    public void responseSuccess(int decodeResponseCode, String decodeResponseString) {
        mCustomDialog.dismiss();

        String decodeResponseData = mGetGroupIconRequest.getResponseArrayString(decodeResponseString, "data");
        JSONArray JSON_imgList = mGetGroupIconRequest.invertString2JSONArray(decodeResponseData);

        if(JSON_imgList.length() > 0) {
            int imgListsize = JSON_imgList.length();
            Log.d(LOG_TAG, "responseSuccess=>imgList.size=" + imgListsize);
            imageURLArray = new String[imgListsize];
            // Replaces the shared static array with one sized to this response, keeping it
            // index-aligned with imageURLArray.
            Constants.GROUP_ICON_ID_ARRAY = new String[imgListsize];
            for (int i = 0; i < JSON_imgList.length(); i++) {
                String singleImgInfo = mGetGroupIconRequest.getResponseArrayStringElement(JSON_imgList.toString(), i);
                mGetGroupIconRequest.getResponseValue(singleImgInfo, "name");
                String img_url = mGetGroupIconRequest.getResponseValue(singleImgInfo, "img_url");
                imageURLArray[i] = img_url;

                // Drops any query part before the file name is taken. For example,
                // "x/icons/a.png?v=2" splits into "x/icons/a.png", the substring from the last
                // slash is "/a.png", and the stored path is the files directory followed by
                // "/a.png".
                String imgs[] = img_url.split("\\?"); //we need to escape ? otherwise it is a regex
                String tempStr = imgs[0].substring(imgs[0].lastIndexOf("/"));
                Constants.GROUP_ICON_ID_ARRAY[i] = mContext.getFilesDir() + tempStr;
            }
            setupGridView();
        }

    }

    @Override
    public void responseFailed(int decodeResponseCode, String decodeResponseString) {
        mCustomDialog.dismiss();
        Log.d("Plogging_debug", decodeResponseString);
        // Shows a generic fail message after the waiting dialog closes; unknownError below only
        // closes the dialog and logs.
        showWarningDialog(R.string.fail);
    }

    @Override
    public void unknownError(String decodeResponseString) {
        mCustomDialog.dismiss();
        Log.d("Plogging_debug", decodeResponseString);
    }
}
