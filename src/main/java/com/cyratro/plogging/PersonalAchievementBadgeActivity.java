/*
 * Shows the user's personal achievements on the left tab, in gold, silver and copper cups, and
 * their activity badges on the right tab. Tab changes and onResume send a request through
 * mPersonalRequest, with this activity as the handler. responseSuccess parses the returned JSON
 * into Medal lists, which four MyCustomAdapter instances read by index. The scan button opens
 * CodeScanActivity, and onActivityResult stores the scanned code and reloads the badges. If a
 * reloaded badge matches that code, a "badge added" overlay shows it until a timer closes the
 * overlay. The static act, the single current request and the first-time flags are shared state
 * that these steps depend on.
 */
package com.cyratro.plogging;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.SpannableString;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.transition.AutoTransition;
import androidx.transition.TransitionManager;

import com.cyratro.plogging.commands.PersonalAchievementRequest;
import com.cyratro.plogging.commands.PersonalBadgeRequest;
import com.cyratro.plogging.commands.ServerRequest;
import com.cyratro.plogging.commands.ServerResponseHandler;
import com.cyratro.plogging.commands.UnlockPersonalBadgeRequest;
import com.cyratro.plogging.dialogs.CustomDialog;
import com.cyratro.plogging.utils.DisplayUtil;
import com.cyratro.plogging.utils.Global;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.TreeSet;

import org.json.JSONArray;
import org.json.JSONObject;

public class PersonalAchievementBadgeActivity extends BaseActivity implements ServerResponseHandler {
    private final String LOG_TAG = getClass().getSimpleName();
    private final int CUP_MAX = 3;
    /**
     * Item counts per cup. They give the denominator of each cup's "(obtained/total)" label and,
     * times the row height, each card's expanded height.
     */
    private final int CUP_GOLD_TOTAL = 5;
    private final int CUP_SILVER_TOTAL = 18;
    private final int CUP_COPPER_TOTAL = 12;
    /**
     * Delay in milliseconds before the badge-added overlay is hidden by
     * startTimerForCloseViewBadgeAdd.
     */
    final int TIMEOUT = 2000;
    /**
     * Cup indices into the parallel view, list and total arrays built in updateCardViewText,
     * initCardView and setCardViewCollapseExpand, and the adapterIdx of each cup adapter.
     * ACT_BADGE instead selects the badge list.
     */
    private final int CUP_GOLD = 0;
    private final int CUP_SILVER = 1;
    private final int CUP_COPPER = 2;
    private final int ACT_BADGE = 3;

    /**
     * Set in onCreate. Worker threads and the timer use it to reach the UI thread, and the waiting
     * dialog and login token use it as context.
     */
    public static AppCompatActivity act;
    private CustomDialog mCustomDialog;
    /**
     * Holds only the most recent request, and responseSuccess reads the response command through
     * it, so each run method replaces it before sending.
     */
    private ServerRequest mPersonalRequest;
    private boolean isTabLeftSelected = true;
    /**
     * Both flags are cleared only in responseSuccess. A load runs once after its first success,
     * while a failed one is sent again on the next onResume or tab switch.
     */
    private boolean isFirstTimeGetPersonalAchievement = true;
    private boolean isFirstTimeGetPersonalBadge = true;

    private TextView backButton;
    private Button codeScanButton;
    private Button tabLeft, tabRight;
    private ScrollView viewOfTabLeft, viewOfTabRight;
    private ListView listviewGold, listviewSilver, listviewCopper, listviewOfActivity;
    private TextView listOfSubjectsGold, listOfSubjectsSilver, listOfSubjectsCopper;
    private CardView baseCardviewGold, baseCardviewSilver, baseCardviewCopper;
    private ConstraintLayout layoutCupGold, layoutCupSilver, layoutCupCopper;
    private ImageView iconGold, iconSilver, iconCopper, imageArrowGold, imageArrowSilver, imageArrowCopper;
    private LinearLayout hiddenViewGold, hiddenViewSilver, hiddenViewCopper;
    /**
     * Filled only by responseSuccess. The three cup lists are appended to, while badgeArrayList is
     * replaced on each badge response.
     */
    private ArrayList<Medal> achievementCupGoldArrayList = new ArrayList<Medal>();
    private ArrayList<Medal> achievementCupSilverArrayList = new ArrayList<Medal>();
    private ArrayList<Medal> achievementCupCopperArrayList = new ArrayList<Medal>();
    private ArrayList<Medal> badgeArrayList = new ArrayList<Medal>();
    private TextView textViewNoBadge, textViewHead, textViewBadgeName;
    private ConstraintLayout viewBadgeAdded;
    private ImageView imageBadge;

    private MyCustomAdapter adapterCupGold, adapterCupSilver, adapterCupCopper, adapterActivity;
    /**
     * Pending overlay close timer, or null. Both the UI thread and the timer thread change it,
     * through the synchronized start and stop methods.
     */
    private Timer timer = null;
    /**
     * Code returned by the scanner. It is kept until the next badge response has searched for it,
     * then reset to empty.
     */
    private String uuid = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        act = this;
        mCustomDialog = new CustomDialog();
    }

    @Override
    public void assignViewId() {
        // The content view must be set before any of the lookups below can find views.
        setContentView(R.layout.activity_personal_achievement_badge);
        backButton = findViewById(R.id.back_button);
        codeScanButton = findViewById(R.id.code_scan_button);
        tabLeft = findViewById(R.id.button_left);
        tabRight = findViewById(R.id.button_right);
        viewOfTabLeft = findViewById(R.id.view_of_left_tabs);
        viewOfTabRight = findViewById(R.id.view_of_right_tabs);

        // Each cup layout holds the same child ids, so its children are looked up inside that
        // cup's card view. A lookup on the activity would return the first match only.
        layoutCupGold = findViewById(R.id.cup_gold);
        baseCardviewGold = layoutCupGold.findViewById(R.id.base_cardview);
        iconGold = baseCardviewGold.findViewById(R.id.icon);
        listOfSubjectsGold = baseCardviewGold.findViewById(R.id.list_of_subjects);
        imageArrowGold = baseCardviewGold.findViewById(R.id.image_arrow);
        hiddenViewGold = baseCardviewGold.findViewById(R.id.hidden_view);
        listviewGold = baseCardviewGold.findViewById(R.id.listview);

        layoutCupSilver = findViewById(R.id.cup_silver);
        baseCardviewSilver = layoutCupSilver.findViewById(R.id.base_cardview);
        iconSilver = baseCardviewSilver.findViewById(R.id.icon);
        listOfSubjectsSilver = baseCardviewSilver.findViewById(R.id.list_of_subjects);
        imageArrowSilver = baseCardviewSilver.findViewById(R.id.image_arrow);
        hiddenViewSilver = baseCardviewSilver.findViewById(R.id.hidden_view);
        listviewSilver = baseCardviewSilver.findViewById(R.id.listview);

        layoutCupCopper = findViewById(R.id.cup_copper);
        baseCardviewCopper = layoutCupCopper.findViewById(R.id.base_cardview);
        iconCopper = baseCardviewCopper.findViewById(R.id.icon);
        listOfSubjectsCopper = baseCardviewCopper.findViewById(R.id.list_of_subjects);
        imageArrowCopper = baseCardviewCopper.findViewById(R.id.image_arrow);
        hiddenViewCopper = baseCardviewCopper.findViewById(R.id.hidden_view);
        listviewCopper = baseCardviewCopper.findViewById(R.id.listview);

        // The badge list and its empty-state text are found inside the right tab's view.
        listviewOfActivity = viewOfTabRight.findViewById(R.id.listview);
        textViewNoBadge = viewOfTabRight.findViewById(R.id.text_no_badge);

        viewBadgeAdded = findViewById(R.id.view_badge_added);
        textViewHead = findViewById(R.id.textViewHead);
        imageBadge = findViewById(R.id.imageViewLogo);
        textViewBadgeName = findViewById(R.id.textViewMessage);
    }

    @Override
    public void initialViewStatus() {
        // One shared handler dispatches these four buttons on view id.
        backButton.setOnClickListener(buttonHandler);
        codeScanButton.setOnClickListener(buttonHandler);
        tabLeft.setOnClickListener(buttonHandler);
        tabRight.setOnClickListener(buttonHandler);

        // Tapping a cup header expands or collapses only that cup's list.
        layoutCupGold.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setCardViewCollapseExpand(CUP_GOLD);
            }
        });
        layoutCupSilver.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setCardViewCollapseExpand(CUP_SILVER);
            }
        });
        layoutCupCopper.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setCardViewCollapseExpand(CUP_COPPER);
            }
        });

        // One adapter class serves all four lists, and the index passed decides which backing list
        // each one reads.
        adapterCupGold = new MyCustomAdapter(CUP_GOLD);
        adapterCupSilver = new MyCustomAdapter(CUP_SILVER);
        adapterCupCopper = new MyCustomAdapter(CUP_COPPER);
        adapterActivity = new MyCustomAdapter(ACT_BADGE);
        listviewGold.setFooterDividersEnabled(false);
        listviewGold.setOverscrollFooter(new ColorDrawable(0x00000000));
        listviewGold.setAdapter(adapterCupGold);
        listviewSilver.setFooterDividersEnabled(false);
        listviewSilver.setOverscrollFooter(new ColorDrawable(0x00000000));
        listviewSilver.setAdapter(adapterCupSilver);
        listviewCopper.setFooterDividersEnabled(false);
        listviewCopper.setOverscrollFooter(new ColorDrawable(0x00000000));
        listviewCopper.setAdapter(adapterCupCopper);
        listviewOfActivity.setFooterDividersEnabled(false);
        listviewOfActivity.setOverscrollFooter(new ColorDrawable(0x00000000));
        listviewOfActivity.setAdapter(adapterActivity);
        // An empty footer of its own is added to each list after the adapters (a view has only one
        // parent), and footer dividers are turned on so a divider follows the last row.
        listviewGold.addFooterView(new TextView(PersonalAchievementBadgeActivity.this));
        listviewGold.setFooterDividersEnabled(true);
        listviewSilver.addFooterView(new TextView(PersonalAchievementBadgeActivity.this));
        listviewSilver.setFooterDividersEnabled(true);
        listviewCopper.addFooterView(new TextView(PersonalAchievementBadgeActivity.this));
        listviewCopper.setFooterDividersEnabled(true);
        listviewOfActivity.addFooterView(new TextView(PersonalAchievementBadgeActivity.this));
        listviewOfActivity.setFooterDividersEnabled(true);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The selected tab's data is requested on every resume, but the run methods return at once
        // after that tab's first successful load.
        if (isTabLeftSelected) {
            runGetPersonalAchievementProcess();

            // Icons, counts and expanded heights are reset on each resume. Before the first
            // achievement response the lists are empty, so each label reads "(0/total)".
            initCardView(CUP_GOLD);
            initCardView(CUP_SILVER);
            initCardView(CUP_COPPER);
        } else {
            runPersonalBadgeRequest(true);
        }
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a confirmed scan is handled. A cancelled scan leaves the list and overlay as they
        // were.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case Constants.REQUEST_SCAN_CODE:
                    // The overlay is shown before the reload finishes. The reload hides it again
                    // unless it finds the badge, whose close timer started in setBadgeAddedInfo
                    // hides it later.
                    setViewBadgeAddedHideOrShow(true);

                    // Stored for responseSuccess, which compares it with the uuids of the reloaded
                    // badges.
                    uuid = data.getStringExtra("codeResult");

                    mCustomDialog.dismiss();
                    // The flag is reset so the guard lets the reload through. Passing false skips
                    // the waiting dialog, since the overlay is already on screen.
                    isFirstTimeGetPersonalBadge = true;
                    runPersonalBadgeRequest(false);
                    break;
            }
        }
    }

    /**
     * Uses the same mCustomDialog as the waiting dialog. Its OK button only dismisses it.
     */
    private void showWarningDialog(int messageId) {
        mCustomDialog.createOneMessageOneButtonDialog(PersonalAchievementBadgeActivity.this,
                messageId,
                R.string.ok,
                new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        mCustomDialog.dismiss();
                    }
                });
        mCustomDialog.show();
    }

    private void showWaitingDialog() {
        mCustomDialog.createWaitingMessageDialog(act, R.string.loading);
        mCustomDialog.show();
    }

    /**
     * Sends the request and then shows the waiting dialog, which responseSuccess, responseFailed
     * and unknownError each dismiss.
     */
    private void runGetPersonalAchievementProcess() {
        if (!isFirstTimeGetPersonalAchievement) return;

        mPersonalRequest = new PersonalAchievementRequest(this, getLoginToken(act));
        mPersonalRequest.sendRequest();
        showWaitingDialog();
    }

    /**
     * needWaitingDialog is false only for the reload after a scan, where the overlay takes the
     * dialog's place.
     */
    private void runPersonalBadgeRequest(boolean needWaitingDialog) {
        if (!isFirstTimeGetPersonalBadge) return;

        mPersonalRequest = new PersonalBadgeRequest(this, getLoginToken(act));
        mPersonalRequest.sendRequest();
        if (needWaitingDialog) {
            showWaitingDialog();
        }
    }

    /**
     * Has no first-time guard. A successful reply carries the command unlockPersonalBadge, and
     * responseSuccess then reloads the badge list.
     */
    private void runUnlockPersonalBadgeProcess(String uuid) {
        mPersonalRequest = new UnlockPersonalBadgeRequest(this, getLoginToken(act), uuid);
        mPersonalRequest.sendRequest();
        showWaitingDialog();
    }

    @SuppressWarnings("unchecked")
    private void updateCardViewText(int cupLevel) {
        TextView textViews[] = {
                listOfSubjectsGold,
                listOfSubjectsSilver,
                listOfSubjectsCopper
        };
        int totals[] = {
                CUP_GOLD_TOTAL,
                CUP_SILVER_TOTAL,
                CUP_COPPER_TOTAL
        };
        ArrayList<Medal> achievementArrayLists[] = new ArrayList[] {
                achievementCupGoldArrayList,
                achievementCupSilverArrayList,
                achievementCupCopperArrayList
        };

        int obtained = 0;
        if (achievementArrayLists[cupLevel].size() > 0) {
            for (int i = 0; i < achievementArrayLists[cupLevel].size(); i++) {
                Medal achievement = achievementArrayLists[cupLevel].get(i);
                if (achievement.getState() == 1) {
                    obtained++;
                }
            }
        }

        String sentence = "(" + obtained + "/" + totals[cupLevel] + ")";
        SpannableString spannableContent = Global.setTextInSpannable(act, cupLevel, sentence);
        textViews[cupLevel].setText(spannableContent);
    }

    private void initCardView(int cupLevel) {
        // Out-of-range levels return early, so the three-element arrays below are never indexed
        // past their end.
        if (cupLevel < CUP_GOLD || cupLevel > CUP_COPPER) return;

        ImageView icons[] = {
                iconGold,
                iconSilver,
                iconCopper
        };
        int iconResources[] = {
                R.drawable.setup_img_gold,
                R.drawable.setup_img_silver,
                R.drawable.setup_img_copper
        };
        // set cup icon
        icons[cupLevel].setImageResource(iconResources[cupLevel]);
        // update list of subjects text
        updateCardViewText(cupLevel);

        LinearLayout hiddenViewCup[] = {
                hiddenViewGold,
                hiddenViewSilver,
                hiddenViewCopper
        };

        // Expanded height = 81dp per item * item count
        int cardBaseHeight = (int) (81 * DisplayUtil.dip2pxFloat(act, 1) + 0.5);
        int cardViewHeights[] = {
                cardBaseHeight * CUP_GOLD_TOTAL,
                cardBaseHeight * CUP_SILVER_TOTAL,
                cardBaseHeight * CUP_COPPER_TOTAL
        };

        // The height is set on the hidden view itself, so an expanded card leaves room for its
        // full total even when fewer items arrived.
        ViewGroup.LayoutParams params = hiddenViewCup[cupLevel].getLayoutParams();
        params.height = cardViewHeights[cupLevel];
        hiddenViewCup[cupLevel].setLayoutParams(params);
    }

    private void setCardViewCollapseExpand(int cupLevel) {
        // Out-of-range levels are ignored, as in initCardView.
        if (cupLevel < CUP_GOLD || cupLevel > CUP_COPPER) return;

        LinearLayout hiddenViewCup[] = {
                hiddenViewGold,
                hiddenViewSilver,
                hiddenViewCopper
        };

        ImageView imageArrow[] = {
                imageArrowGold,
                imageArrowSilver,
                imageArrowCopper
        };

        CardView baseCardview[] = {
                baseCardviewGold,
                baseCardviewSilver,
                baseCardviewCopper
        };

        if (hiddenViewCup[cupLevel].getVisibility() == View.VISIBLE) {
            // beginDelayedTransition is called before the visibility change so that AutoTransition
            // animates the card's resize. The arrow points up while the list is expanded.
            TransitionManager.beginDelayedTransition(baseCardview[cupLevel], new AutoTransition());
            hiddenViewCup[cupLevel].setVisibility(View.GONE);
            imageArrow[cupLevel].setImageResource(R.drawable.input_arrow_down);
        } else {
            TransitionManager.beginDelayedTransition(baseCardview[cupLevel], new AutoTransition());
            hiddenViewCup[cupLevel].setVisibility(View.VISIBLE);
            imageArrow[cupLevel].setImageResource(R.drawable.input_arrow_up);
        }
    }

    private void setTabSelection(boolean isLeftSelected) {
        // Stores the tab first, because responseSuccess reads isTabLeftSelected to decide how to
        // parse and where to put the result.
        isTabLeftSelected = isLeftSelected;
        int selectedColor = getResources().getColor(R.color.text_color_2);
        int unselectedColor = getResources().getColor(R.color.text_color_3);

        tabLeft.setTextColor(isTabLeftSelected ? selectedColor : unselectedColor);
        tabRight.setTextColor(isTabLeftSelected ? unselectedColor : selectedColor);

        viewOfTabLeft.setVisibility(isTabLeftSelected ? View.VISIBLE : View.GONE);
        viewOfTabRight.setVisibility(isTabLeftSelected ? View.GONE : View.VISIBLE);
        // The scan button is visible only on the badge tab.
        codeScanButton.setVisibility(isTabLeftSelected ? View.GONE : View.VISIBLE);

        if (isTabLeftSelected) {
            tabLeft.setBackgroundResource(R.drawable.tab_button_left);
            tabRight.setBackgroundColor(0x00000000);
            // Each tab loads its data only until its first successful response, and the guards
            // make later switches send nothing.
            runGetPersonalAchievementProcess();
        } else {
            tabRight.setBackgroundResource(R.drawable.tab_button_right);
            tabLeft.setBackgroundColor(0x00000000);
            runPersonalBadgeRequest(true);
        }
    }

    private void setViewBadgeAddedHideOrShow(boolean showView) {
        int visibility = showView ? View.VISIBLE : View.GONE;
        viewBadgeAdded.setVisibility(visibility);
    }

    private void setBadgeAddedInfo(Medal medal) {
        // The head text is the title followed by the string resource. The close timer starts
        // before the icon download, so the overlay closes after TIMEOUT even while the image is
        // still loading.
        String badgeName = medal.getTitle();
        String badgeAdded = badgeName + getResources().getString(R.string.activity_badge_added);
        textViewHead.setText(badgeAdded);
        textViewBadgeName.setText(badgeName);
        setViewBadgeAddedHideOrShow(true);

        startTimerForCloseViewBadgeAdd();
        updatedBadgeIcon(medal, imageBadge, true);
    }

    private synchronized void startTimerForCloseViewBadgeAdd() {
        // Cancels any pending timer first, so repeated calls leave only one. The task clears the
        // field itself, then hides the overlay on the UI thread, because views can't be changed
        // from the Timer thread.
        stopTimerForCloseViewBadgeAdd();
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                stopTimerForCloseViewBadgeAdd();
                PersonalAchievementBadgeActivity.act.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        setViewBadgeAddedHideOrShow(false);
                    }
                });
            }
        };
        timer = new Timer();
        timer.schedule(task, TIMEOUT);
    }

    private synchronized void stopTimerForCloseViewBadgeAdd() {
        // Returns at once when no timer is pending. Otherwise the timer is cancelled and purged,
        // and null marks that none remains.
        if (timer == null) return;

        timer.cancel();
        timer.purge();
        timer = null;
    }

    View.OnClickListener buttonHandler = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.back_button:
                    finish();
                    break;
                case R.id.button_left:
                    setTabSelection(true);
                    break;
                case R.id.button_right:
                    setTabSelection(false);
                    break;
                case R.id.code_scan_button:
                    // The request code matches the case handled in onActivityResult, where the
                    // scanned code arrives.
                    nextActivityWithRequest(act, CodeScanActivity.class, Constants.REQUEST_SCAN_CODE);
                    break;
            }
        }
    };

    private ArrayList<Medal> removeDuplicateById(ArrayList<Medal> arrayList) {
        // A TreeSet ordered by uuid keeps the first Medal added for each uuid and returns them
        // sorted by case-sensitive String order. For example, uuids b, a, b give [a, b], with the
        // first b kept.
        Set<Medal> set = new TreeSet<Medal>(new Comparator<Medal>() {

            @Override
            public int compare(Medal o1, Medal o2) {
                return o1.getUuid().compareTo(o2.getUuid());
            }
        });

        set.addAll(arrayList);
        return new ArrayList<Medal>(set);
    }

    private String removeSpecSymbol(String originStr) {
        // Strips every double quote, so a value stored as "abc" with quotes becomes abc before it
        // is used as a URL.
        final String quotationMark = "\"";
        return originStr.replace(quotationMark, "");
    }

    private void updatedBadgeIcon(final Medal medal, final ImageView imageView, final boolean isWiTimer) {
        // The image is downloaded on a new thread, and the bitmap is applied on the UI thread.
        // isWiTimer is true only for the overlay icon.
        new Thread() {
            public void run() {
                String originURL = medal.getImg_url();
                String finalURL = removeSpecSymbol(originURL);

                try {
                    final Bitmap bm = Global.getBitmapByRemoteUrlBypass(finalURL, true, true);
                    act.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            imageView.setImageBitmap(bm);
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                    // When the first loader throws, the OkHttp-based loader is tried with the same
                    // URL and flags.
                    try {
                        final Bitmap bm = Global.getBitmapByRemoteUrlUsedOKhttp3Bypass(finalURL, true, true);
                        act.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                imageView.setImageBitmap(bm);
                            }
                        });
                    } catch (Exception ee) {
                        ee.printStackTrace();
                        // When both loaders fail, the image view is left unchanged and the dialog
                        // is dismissed. For the overlay, the close timer restarts, so the overlay
                        // closes TIMEOUT after the failure.
                        act.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mCustomDialog.dismiss();
                                if (isWiTimer) {
                                    startTimerForCloseViewBadgeAdd();
                                }
                            }
                        });
                    }
                }
            }
        }.start();
    }

    @Override
    public void responseSuccess(int sequence, String serverResponse) {
        mCustomDialog.dismiss();

        // The command echoed in the response separates an unlock reply from a list reply.
        String responseCommand = mPersonalRequest.getResponseValue(serverResponse, "Command");
        if (responseCommand.equalsIgnoreCase("unlockPersonalBadge")) {
            isFirstTimeGetPersonalBadge = true;
            runPersonalBadgeRequest(true);
        } else {
            // The data array is parsed into Medals. isTabLeftSelected, not the command, decides
            // whether uuid and img_url are read and which list receives the result.
            String arrayString = mPersonalRequest.getResponseArrayString(serverResponse, "data");
            mPersonalRequest.getResponseArrayStringElement(arrayString, 0);
            JSONArray jArray = mPersonalRequest.invertString2JSONArray(arrayString);
            ArrayList<Medal> tempArrayList = new ArrayList<Medal>();

            try {
                String current = Global.getCurrentLocaleLanguage(false);
                boolean isChinese = current.startsWith("zh");
                boolean isAchievement = responseCommand.equalsIgnoreCase("queryPersonalAchievement");

                for (int idx = 0; idx < jArray.length(); idx++) {
                    JSONObject jObject = jArray.getJSONObject(idx);
                    // Achievements get an empty uuid. Only badges need one, for de-duplication and
                    // for matching the scanned code.
                    String achieveOrBadgeUUID = isTabLeftSelected ? "" : jObject.getString("uuid");
                    String title = jObject.getString("title");
                    String description = "";
                    if (!isAchievement) {
                        // Badges carry no description, so it stays "" and the row uses the
                        // one-line badge layout.
                        description = jObject.optString("description");
                    } else {
                        // Achievements come in two languages. The Chinese fields are used when the
                        // locale starts with "zh", and the _en fields otherwise.
                        title = isChinese ? jObject.getString("title") : jObject.getString("title_en");
                        description = isChinese ? jObject.getString("description") : jObject.getString("description_en");
                    }
                    int state = jObject.getInt("state");
                    // Achievement icons are drawable names built from the raw title field and the
                    // state, not from the localized title. Badge icons are remote URLs.
                    String imgUrl = isTabLeftSelected ? Global.getAchievementIconByName(jObject.getString("title"), state) : jObject.getString("img_url");

                    // idx always equals the current list size here, so each Medal is appended.
                    tempArrayList.add(idx, new Medal(achieveOrBadgeUUID, title, description, imgUrl, state));
                }
            } catch (Exception e) {
                // Medals parsed before the exception are kept and still distributed below, after
                // the warning dialog is shown.
                e.printStackTrace();
                showWarningDialog(R.string.fail);
            }

            if (isTabLeftSelected) {
                isFirstTimeGetPersonalAchievement = false;

                // The 35 parsed achievements are split by position: indices 0-4 fill gold, 5-22
                // silver and 23-34 copper, since 5 + 18 + 12 = 35. A shorter or cut-off response
                // fills only the cups its entries reach. The lists are only appended to, so this
                // runs once while isFirstTimeGetPersonalAchievement guards the request.
                for (int i = 0; i < 35 && i < tempArrayList.size(); i++) {
                    if (i < CUP_GOLD_TOTAL) {
                        achievementCupGoldArrayList.add(tempArrayList.get(i));
                    } else if (i < CUP_GOLD_TOTAL + CUP_SILVER_TOTAL) {
                        achievementCupSilverArrayList.add(tempArrayList.get(i));
                    } else {
                        achievementCupCopperArrayList.add(tempArrayList.get(i));
                    }
                }

                adapterCupGold.notifyDataSetChanged();
                updateCardViewText(CUP_GOLD);
                adapterCupSilver.notifyDataSetChanged();
                updateCardViewText(CUP_SILVER);
                adapterCupCopper.notifyDataSetChanged();
                updateCardViewText(CUP_COPPER);
            } else {
                isFirstTimeGetPersonalBadge = false;
                // The badge list is replaced rather than appended to, so a reload shows only what
                // the server returned, once per uuid.
                badgeArrayList = removeDuplicateById(tempArrayList);
                adapterActivity.notifyDataSetChanged();

                // An empty badge list shows the "no badge" text in place of the list.
                int notifyVisibility = (badgeArrayList.size() < 1) ? View.VISIBLE : View.GONE;
                int listviewVisibility = (badgeArrayList.size() < 1) ? View.GONE : View.VISIBLE;
                textViewNoBadge.setVisibility(notifyVisibility);
                listviewOfActivity.setVisibility(listviewVisibility);

                // uuid holds the code returned by the scanner. If the reloaded list contains that
                // badge (matched case-insensitively), the "badge added" overlay is filled for it and
                // stays; otherwise it is hidden. The search stops at the first match.
                if (Global.checkStringIsValid(uuid)) {
                    setViewBadgeAddedHideOrShow(false);
                    for (int idx = 0; idx < badgeArrayList.size(); idx++) {
                        final Medal medal = badgeArrayList.get(idx);
                        if (medal != null) {
                            if (medal.getUuid().equalsIgnoreCase(uuid)) {
                                // The overlay is filled and its close timer started on the UI
                                // thread.
                                act.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        setBadgeAddedInfo(medal);
                                    }
                                });
                                break;
                            }
                        }
                    }
                    // Cleared so that later badge reloads, such as after a tab switch, don't
                    // search for the same code again.
                    uuid = "";
                }
            }
        }
    }

    @Override
    public void responseFailed(int sequence, String errorMessage) {
        // Only a request failure shows a warning. unknownError just closes the waiting dialog. Both
        // hide the overlay of a scan whose badge reload failed.
        Log.d("Plogging_debug", errorMessage);
        mCustomDialog.dismiss();
        setViewBadgeAddedHideOrShow(false);
        showWarningDialog(R.string.fail);
    }

    @Override
    public void unknownError(String errorMessage) {
        Log.d("Plogging_debug", errorMessage);
        mCustomDialog.dismiss();
        setViewBadgeAddedHideOrShow(false);
    }

    private class MyCustomAdapter extends BaseAdapter {
        /**
         * adapterIdx selects the backing list in both getCount and getMedalByAdapterIdx, and -1 or
         * any unknown value gives an empty list.
         */
        private LayoutInflater mInflater = (LayoutInflater) PersonalAchievementBadgeActivity.this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        private int adapterIdx = -1;

        public MyCustomAdapter(int idx) {
            adapterIdx = idx;
        }

        final private class ViewHolder {
            TextView title, description;
            ImageView icon;
        }

        /**
         * Reads the current size of the selected list each time, so notifyDataSetChanged is enough
         * after responseSuccess changes a list.
         */
        public int getCount() {
            switch (adapterIdx) {
                case CUP_GOLD:
                    return achievementCupGoldArrayList.size();
                case CUP_SILVER:
                    return achievementCupSilverArrayList.size();
                case CUP_COPPER:
                    return achievementCupCopperArrayList.size();
                case ACT_BADGE:
                    return badgeArrayList.size();
                default:
                    return 0;
            }
        }

        public String getItem(int position) {
            return null;
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            return setupCellItemforConnect(position, convertView, parent);
        }

        public void notifyUpdate() {
            notifyDataSetChanged();
        }

        /**
         * Returns null only for an unknown adapterIdx. An out-of-range position throws from
         * ArrayList.get.
         */
        private Medal getMedalByAdapterIdx(int position) {
            Medal medal = null;
            switch (adapterIdx) {
                case CUP_GOLD:
                    medal = achievementCupGoldArrayList.get(position);
                    break;
                case CUP_SILVER:
                    medal = achievementCupSilverArrayList.get(position);
                    break;
                case CUP_COPPER:
                    medal = achievementCupCopperArrayList.get(position);
                    break;
                case ACT_BADGE:
                    medal = badgeArrayList.get(position);
                    break;
            }

            return medal;
        }

        private View setupCellItemforConnect(int position, View convertView, ViewGroup parent) {
            // A badge row uses the one-line badge layout only when its description is not a valid
            // string. Every cup row, and any badge with a description, uses the two-line
            // achievement layout.
            Medal medal = getMedalByAdapterIdx(position);
            boolean isBadge = (adapterIdx == ACT_BADGE && !Global.checkStringIsValid(medal.getDescription()));
            int layoutId = isBadge ? R.layout.listitem_badge : R.layout.listitem_achievement;

            // convertView is not reused, and a new row is inflated on each call. A recycled badge
            // row therefore never keeps another row's layout.
            convertView = mInflater.inflate(layoutId, parent, false);
            ViewHolder holder = new ViewHolder();
            holder.icon = convertView.findViewById(R.id.badge_icon);
            holder.title = convertView.findViewById(R.id.line1);
            holder.description = isBadge ? null : convertView.findViewById(R.id.line2);

            if (medal != null) {
                // Cup icons are resolved from the stored drawable name, and a result of 0 or less
                // leaves the layout's default image.
                if (adapterIdx >= CUP_GOLD && adapterIdx <= CUP_COPPER) {
                    int imageResId = Global.getImageResIdByDrawableName(act, medal.getImg_url());
                    if(imageResId > 0) {
                        holder.icon.setImageResource(imageResId);
                    }
                } else {
                    // Badge icons are downloaded again each time the row is built.
                    updatedBadgeIcon(medal, holder.icon, false);
                }
                // State 0 greys out both the title and the description. Any other state uses the
                // normal text color.
                int colorInCodeID = (medal.getState() == 0) ? R.color.badge_disable : R.color.text_color_2;
                int color = getResources().getColor(colorInCodeID);
                // The lazy pattern removes each tag separately, so "<b>Run</b> 5km" becomes "Run
                // 5km".
                String title = medal.getTitle().replaceAll("\\<.*?>","");

                holder.title.setText(title);
                holder.title.setTextColor(color);
                if(holder.description != null) {
                    final String description = medal.getDescription().replaceAll("\\<.*?>","");
                    holder.description.setText(description);
                    holder.description.setTextColor(color);
                }
            }
            // The row background is made transparent, so the list's own background shows through.
            convertView.setBackgroundColor(0x00000000);
            return convertView;
        }
    }
}
