/*
 * Collects how many items of each of fifteen trash categories a user picked up on a run, sends
 * them to the server with the run's duration and distance, and then opens JoggingRecordActivity.
 * Each count box has its own TextWatcher that sends every edit through valueCheck, which turns a
 * multi-digit entry starting with 0 into "0" and resets values outside 0 to 9999 to 0. The two
 * buttons share one upload path. One reads the boxes and the other sends zeros, and both show a
 * waiting dialog, read time and distance from the launching intent's "bundle" extra, and send an
 * UpdateTrashInfoRequest with this activity as its handler. Both then add the counts to that same
 * bundle. The server's reply comes back through the ServerResponseHandler callbacks. Only
 * responseSuccess moves on, forwarding the stored bundle, while a failure leaves the form open.
 */
package com.cyratro.plogging;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.cyratro.plogging.commands.ServerResponseHandler;
import com.cyratro.plogging.commands.UpdateTrashInfoRequest;
import com.cyratro.plogging.dialogs.CustomDialog;
import com.cyratro.plogging.utils.BundleSizeCalculator;
import com.cyratro.plogging.utils.Global;

/**
 * Implements ServerResponseHandler because each UpdateTrashInfoRequest is built with this activity
 * as its first argument, so the request's outcome arrives in responseSuccess, responseFailed or
 * unknownError below.
 */
public class InputGarbageAmountActivity extends BaseActivity implements ServerResponseHandler
{
    /**
     * Static reference to the instance that last ran onCreate. Every Global helper call in this
     * class receives it as its activity argument, including those made from listeners and
     * watchers.
     */
    public static BaseActivity act;
    private final String LOG_TAG = getClass().getSimpleName();
    private Context mContext;
    /**
     * Waiting dialog built once in onCreate. Each upload path shows it and each of the three
     * response callbacks dismisses it.
     */
    private CustomDialog mCustomDialog;

    private TextView mUploadButtonWoTrash;
    private TextView mUploadButton;

    /**
     * One input box per trash category. Each is read by getAmountValue in runUploadProcess and
     * watched by its own TextWatcher that calls valueCheck.
     */
    private EditText mPetAmount;
    private EditText mCanAmount;
    private EditText mStrawAmount;
    private EditText mCigaAmount;
    private EditText mDisposableTablewareAmount;
    private EditText mTakeawayDrinkCupAmount;
    private EditText mGlassBottleAmount;
    private EditText mCigaretteCaseAmount;
    private EditText mCrabBaitBoxAmount;
    private EditText mLighterAmount;
    private EditText mZhejiangBuoyAmount;
    private EditText mFloatingAmount;
    private EditText mBetelnutBagAmount;
    private EditText mFoodBagAmount;
    private EditText mMaskAmount;

    /**
     * Per-category backup text handed to valueCheck, which skips its range check when the current
     * text equals it. All fifteen start as empty strings in assignViewId.
     */
    private String strBakPetAmount;
    private String strBakCanAmount;
    private String strBakStrawAmount;
    private String strBakCigaAmount;
    private String strBakDisposableTablewareAmount;
    private String strBakTakeawayDrinkCupAmount;
    private String strBakGlassBottleAmount;
    private String strBakCigaretteCaseAmount;
    private String strBakCrabBaitBoxAmount;
    private String strBakLighterAmount;
    private String strBakZhejiangBuoyAmount;
    private String strBakFloatingAmount;
    private String strBakBetelnutBagAmount;
    private String strBakFoodBagAmount;
    private String strBakMaskAmount;

    /**
     * Holds the launching intent's bundle after the counts have been added. It is kept from the
     * upload click until responseSuccess forwards it to JoggingRecordActivity.
     */
    private Bundle mTempBundle;

    /**
     * Inclusive bounds for a single count. valueCheck accepts 0 through 9999 and replaces anything
     * outside with VALUE_LIMIT_DOWN.
     */
    private final int VALUE_LIMIT_UP = 9999;
    private final int VALUE_LIMIT_DOWN = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Assigned right after the base class setup so listeners, watchers and lifecycle callbacks
        // that run later can pass this instance to the Global helpers.
        act = this;
        mContext = this;
        // The dialog is made here once per instance, so the upload paths only need to show it.
        createDialog();
    }

    @Override
    protected void assignViewId()
    {
        // The layout must be inflated before the findViewById lookups below, because they search
        // this content view.
        setContentView(R.layout.activity_input_garbage_amount);

        mPetAmount = findViewById(R.id.pet_amount);
        mCanAmount = findViewById(R.id.can_amount);
        mStrawAmount = findViewById(R.id.straw_amount);

        mCigaAmount = findViewById(R.id.ciga_amount);
        mDisposableTablewareAmount = findViewById(R.id.disposable_tableware_amount);
        mTakeawayDrinkCupAmount = findViewById(R.id.takeaway_drink_cup_amount);

        mGlassBottleAmount = findViewById(R.id.glass_bottle_amount);
        mCigaretteCaseAmount = findViewById(R.id.cigarette_case_amount);
        mCrabBaitBoxAmount = findViewById(R.id.crab_bait_box_amount);

        mLighterAmount = findViewById(R.id.lighter_amount);
        mZhejiangBuoyAmount = findViewById(R.id.zhejiang_buoy_amount);
        mFloatingAmount = findViewById(R.id.floating_amount);

        mBetelnutBagAmount = findViewById(R.id.betelnut_bag_amount);
        mFoodBagAmount = findViewById(R.id.food_bag_amount);
        mMaskAmount = findViewById(R.id.mask_amount);

        mUploadButtonWoTrash = findViewById(R.id.upload_button_wo_input);
        mUploadButton = findViewById(R.id.upload_button);

        mPetAmount.setBackgroundColor(Color.TRANSPARENT);
        mCanAmount.setBackgroundColor(Color.TRANSPARENT);
        mStrawAmount.setBackgroundColor(Color.TRANSPARENT);
        mCigaAmount.setBackgroundColor(Color.TRANSPARENT);
        mDisposableTablewareAmount.setBackgroundColor(Color.TRANSPARENT);
        mTakeawayDrinkCupAmount.setBackgroundColor(Color.TRANSPARENT);
        mGlassBottleAmount.setBackgroundColor(Color.TRANSPARENT);
        mCigaretteCaseAmount.setBackgroundColor(Color.TRANSPARENT);
        mCrabBaitBoxAmount.setBackgroundColor(Color.TRANSPARENT);
        mLighterAmount.setBackgroundColor(Color.TRANSPARENT);
        mZhejiangBuoyAmount.setBackgroundColor(Color.TRANSPARENT);
        mFloatingAmount.setBackgroundColor(Color.TRANSPARENT);
        mBetelnutBagAmount.setBackgroundColor(Color.TRANSPARENT);
        mFoodBagAmount.setBackgroundColor(Color.TRANSPARENT);
        mMaskAmount.setBackgroundColor(Color.TRANSPARENT);

        mPetAmount.addTextChangedListener(mTextWatcherForPet);
        mCanAmount.addTextChangedListener(mTextWatcherForCan);
        mStrawAmount.addTextChangedListener(mTextWatcherForStraw);
        mCigaAmount.addTextChangedListener(mTextWatcherForCiga);
        mDisposableTablewareAmount.addTextChangedListener(mTextWatcherForDisposableTableware);
        mTakeawayDrinkCupAmount.addTextChangedListener(mTextWatcherForTakeawayDrinkCup);
        mGlassBottleAmount.addTextChangedListener(mTextWatcherForGlassBottle);
        mCigaretteCaseAmount.addTextChangedListener(mTextWatcherForCigaretteCase);
        mCrabBaitBoxAmount.addTextChangedListener(mTextWatcherForCrabBaitBox);
        mLighterAmount.addTextChangedListener(mTextWatcherForLighter);
        mZhejiangBuoyAmount.addTextChangedListener(mTextWatcherForZhejiangBuoy);
        mFloatingAmount.addTextChangedListener(mTextWatcherForFloating);
        mBetelnutBagAmount.addTextChangedListener(mTextWatcherForBetelnutBag);
        mFoodBagAmount.addTextChangedListener(mTextWatcherForFoodBag);
        mMaskAmount.addTextChangedListener(mTextWatcherForMask);

        // Clearing every box means a field the user never touches holds empty text when
        // getAmountValue reads it at upload time.
        mPetAmount.setText("");
        mCanAmount.setText("");
        mStrawAmount.setText("");
        mCigaAmount.setText("");
        mDisposableTablewareAmount.setText("");
        mTakeawayDrinkCupAmount.setText("");
        mGlassBottleAmount.setText("");
        mCigaretteCaseAmount.setText("");
        mCrabBaitBoxAmount.setText("");
        mLighterAmount.setText("");
        mZhejiangBuoyAmount.setText("");
        mFloatingAmount.setText("");
        mBetelnutBagAmount.setText("");
        mFoodBagAmount.setText("");
        mMaskAmount.setText("");

        strBakPetAmount = "";
        strBakCanAmount = "";
        strBakStrawAmount = "";
        strBakCigaAmount = "";
        strBakDisposableTablewareAmount = "";
        strBakTakeawayDrinkCupAmount = "";
        strBakGlassBottleAmount = "";
        strBakCigaretteCaseAmount = "";
        strBakCrabBaitBoxAmount = "";
        strBakLighterAmount = "";
        strBakZhejiangBuoyAmount = "";
        strBakFloatingAmount = "";
        strBakBetelnutBagAmount = "";
        strBakFoodBagAmount = "";
        strBakMaskAmount = "";
    }

    @Override
    protected void initialViewStatus()
    {
        // This button sends a record with every count at 0 and ignores whatever is typed in the
        // boxes.
        mUploadButtonWoTrash.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                runUploadProcessWoTrash();
            }
        });

        // This button sends the counts currently typed into the boxes.
        mUploadButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                runUploadProcess();
            }
        });

        // All fifteen boxes share focusChangeListener. Every box except mPetAmount is also passed
        // to Global.setFocusUnFocus with false here, and onPostResume then makes mPetAmount the
        // default item.
        mPetAmount.setOnFocusChangeListener(focusChangeListener);
        mCanAmount.setOnFocusChangeListener(focusChangeListener);
        Global.setFocusUnFocus(act, mCanAmount, false);
        mStrawAmount.setOnFocusChangeListener(focusChangeListener);
        Global.setFocusUnFocus(act, mStrawAmount, false);
        mCigaAmount.setOnFocusChangeListener(focusChangeListener);
        Global.setFocusUnFocus(act, mCigaAmount, false);
        mDisposableTablewareAmount.setOnFocusChangeListener(focusChangeListener);
        Global.setFocusUnFocus(act, mDisposableTablewareAmount, false);
        mTakeawayDrinkCupAmount.setOnFocusChangeListener(focusChangeListener);
        Global.setFocusUnFocus(act, mTakeawayDrinkCupAmount, false);
        mGlassBottleAmount.setOnFocusChangeListener(focusChangeListener);
        Global.setFocusUnFocus(act, mGlassBottleAmount, false);
        mCigaretteCaseAmount.setOnFocusChangeListener(focusChangeListener);
        Global.setFocusUnFocus(act, mCigaretteCaseAmount, false);
        mCrabBaitBoxAmount.setOnFocusChangeListener(focusChangeListener);
        Global.setFocusUnFocus(act, mCrabBaitBoxAmount, false);
        mLighterAmount.setOnFocusChangeListener(focusChangeListener);
        Global.setFocusUnFocus(act, mLighterAmount, false);
        mZhejiangBuoyAmount.setOnFocusChangeListener(focusChangeListener);
        Global.setFocusUnFocus(act, mZhejiangBuoyAmount, false);
        mFloatingAmount.setOnFocusChangeListener(focusChangeListener);
        Global.setFocusUnFocus(act, mFloatingAmount, false);
        mBetelnutBagAmount.setOnFocusChangeListener(focusChangeListener);
        Global.setFocusUnFocus(act, mBetelnutBagAmount, false);
        mFoodBagAmount.setOnFocusChangeListener(focusChangeListener);
        Global.setFocusUnFocus(act, mFoodBagAmount, false);
        mMaskAmount.setOnFocusChangeListener(focusChangeListener);
        Global.setFocusUnFocus(act, mMaskAmount, false);

        updateBtnDoneStatus();
    }

    @Override
    protected void onPostResume()
    {
        // Runs on each resume after the views exist, so returning to this screen re-applies the
        // pet box as the default item and re-installs the root touch handling.
        super.onPostResume();
        // The pet box is made focusable, both normally and in touch mode, before it is handed to
        // Global.setEditTextAsDefaultItem.
        mPetAmount.setFocusable(true);
        mPetAmount.setFocusableInTouchMode(true);
        Global.setEditTextAsDefaultItem(act, mPetAmount);
        Global.setLayoutRootTouchEventForOutSideEditTextToHideKB(act);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) //overwrite user touch event
    {
        // Every touch first goes to Global.clickOutsideToHideKB. The result of the normal dispatch
        // is then returned unchanged, so the keyboard check does not alter which view handles the
        // touch.
        Global.clickOutsideToHideKB(act, event);
        return super.dispatchTouchEvent(event);
    }

    private void createDialog()
    {
        mCustomDialog = new CustomDialog();
        mCustomDialog.createWaitingMessageDialog(this, R.string.uploading);
    }

    /**
     * Sends a record with all fifteen counts fixed at 0 plus the run's duration and distance. It
     * then writes those zeros into the launching bundle for the next screen.
     */
    private void runUploadProcessWoTrash()
    {
        // The dialog is shown before the request so it covers the screen until one of the response
        // callbacks dismisses it.
        mCustomDialog.show();

        Intent intent = getIntent();
        // The launching intent must carry a "bundle" extra. getBundleExtra returns null without
        // it, and the next line dereferences the result.
        Bundle bundle = intent.getBundleExtra("bundle");
        // A missing "time" key reads as 0. The distance is read as a double, which is 0.0 when
        // missing, and the cast truncates it toward zero, so 1234.9 metres becomes 1234.
        int duration_s = bundle.getInt("time", 0);
        int distance   = (int) bundle.getDouble("distance_m");
        int pet_cnt =0;
        int can_cnt =0;
        int straw_cnt =0;
        int ciga_cnt =0;
        int disposable_tableware_cnt = 0;
        int takeaway_drink_cup_cnt = 0;
        int glass_bottle_cnt = 0;
        int cigarette_case_cnt = 0;
        int crab_bait_box_cnt = 0;
        int lighter_cnt = 0;
        int zhejiang_buoy_cnt = 0;
        int floating_cnt = 0;
        int betelnut_bag_cnt = 0;
        int food_bag_cnt = 0;
        int mask_cnt = 0;

        // Arguments go in this order: the handler, the fifteen counts in category order, duration,
        // distance, then the token from the inherited getLoginToken.
        UpdateTrashInfoRequest mReq = new UpdateTrashInfoRequest(this,
                pet_cnt,
                can_cnt,
                straw_cnt,
                ciga_cnt,
                disposable_tableware_cnt,
                takeaway_drink_cup_cnt,
                glass_bottle_cnt,
                cigarette_case_cnt,
                crab_bait_box_cnt,
                lighter_cnt,
                zhejiang_buoy_cnt,
                floating_cnt,
                betelnut_bag_cnt,
                food_bag_cnt,
                mask_cnt,

                duration_s,
                distance,
                getLoginToken(this));

        mReq.sendRequest();

        // The counts go into the same Bundle object read from the intent, so the next screen
        // receives time and distance together with the counts. mTempBundle is only filled after
        // sendRequest returns, and responseSuccess reads it.
        createDataBundle(pet_cnt, can_cnt, straw_cnt, ciga_cnt,
                disposable_tableware_cnt,
                takeaway_drink_cup_cnt,
                glass_bottle_cnt,
                cigarette_case_cnt,
                crab_bait_box_cnt,
                lighter_cnt,
                zhejiang_buoy_cnt,
                floating_cnt,
                betelnut_bag_cnt,
                food_bag_cnt,
                mask_cnt,
                bundle);
    }

    /**
     * Follows the same steps as runUploadProcessWoTrash, except that each count is parsed from its
     * input box at click time.
     */
    private void runUploadProcess()
    {
        mCustomDialog.show();

        Intent intent = getIntent();
        Bundle bundle = intent.getBundleExtra("bundle");
        int duration_s = bundle.getInt("time", 0);
        int distance   = (int) bundle.getDouble("distance_m");

        // Each box is parsed through getAmountValue. By this point valueCheck has already reset
        // any typed value outside 0 to 9999 back to 0.
        int pet_cnt = getAmountValue(mPetAmount);
        int can_cnt = getAmountValue(mCanAmount);
        int straw_cnt = getAmountValue(mStrawAmount);
        int ciga_cnt = getAmountValue(mCigaAmount);
        int disposable_tableware_cnt = getAmountValue(mDisposableTablewareAmount);
        int takeaway_drink_cup_cnt = getAmountValue(mTakeawayDrinkCupAmount);
        int glass_bottle_cnt = getAmountValue(mGlassBottleAmount);
        int cigarette_case_cnt = getAmountValue(mCigaretteCaseAmount);
        int crab_bait_box_cnt = getAmountValue(mCrabBaitBoxAmount);
        int lighter_cnt = getAmountValue(mLighterAmount);
        int zhejiang_buoy_cnt = getAmountValue(mZhejiangBuoyAmount);
        int floating_cnt = getAmountValue(mFloatingAmount);
        int betelnut_bag_cnt = getAmountValue(mBetelnutBagAmount);
        int food_bag_cnt = getAmountValue(mFoodBagAmount);
        int mask_cnt = getAmountValue(mMaskAmount);

        UpdateTrashInfoRequest mReq = new UpdateTrashInfoRequest(this,
                pet_cnt,
                can_cnt,
                straw_cnt,
                ciga_cnt,
                disposable_tableware_cnt,
                takeaway_drink_cup_cnt,
                glass_bottle_cnt,
                cigarette_case_cnt,
                crab_bait_box_cnt,
                lighter_cnt,
                zhejiang_buoy_cnt,
                floating_cnt,
                betelnut_bag_cnt,
                food_bag_cnt,
                mask_cnt,

                duration_s,
                distance,
                getLoginToken(this));

        mReq.sendRequest();

        createDataBundle(pet_cnt, can_cnt, straw_cnt, ciga_cnt,
                disposable_tableware_cnt,
                takeaway_drink_cup_cnt,
                glass_bottle_cnt,
                cigarette_case_cnt,
                crab_bait_box_cnt,
                lighter_cnt,
                zhejiang_buoy_cnt,
                floating_cnt,
                betelnut_bag_cnt,
                food_bag_cnt,
                mask_cnt,
                bundle);
    }

    /**
     * Shared by all fifteen boxes. It forwards each gain or loss of focus to
     * Global.setFocusUnFocus with the view and its new state.
     */
    private View.OnFocusChangeListener focusChangeListener = new View.OnFocusChangeListener()
    {
        @Override
        public void onFocusChange(View v, boolean hasFocus)
        {
            Global.setFocusUnFocus(act, v, hasFocus);
        }
    };

    /**
     * Returns the box's text as an int. When Global.checkStringIsValid rejects the text, the
     * default of 0 is returned instead.
     */
    private int getAmountValue(EditText etInputBox)
    {
        int retCount = 0;
        String strAmount = etInputBox.getText().toString();
        if(Global.checkStringIsValid(strAmount))
            retCount = Integer.valueOf(strAmount);

        return retCount;
    }

    private void valueCheck(Editable s, EditText etInput, String strBakInput)
    {
        // The text is captured before any setText below, so the range check further down still
        // sees the text as typed.
        String value = s.toString();
        // Collapses multi-digit text that starts with 0 into a plain "0": "05" and "00" both
        // become "0", while a lone "0" is left alone. On EditText, setText fires this box's
        // watcher again with "0", which passes both checks in the nested call.
        if(value.startsWith("0") && value.length() > 1)
        {
            etInput.setText("0");
            // The cursor moves to the end of the replacement text, position 1, so further typing
            // lands after the 0.
            int position = etInput.getText().length();
            etInput.setSelection(position);
        }

        // The range check runs only for text that Global.checkStringIsValid accepts and that
        // differs from the backup string, ignoring case. For example, "10000" parses to 10000,
        // which is above 9999, so a notice is shown and the box is reset to "0"; "9999" passes
        // unchanged. After the leading-zero branch, the typed "05" still reaches this point and
        // parses to 5.
        if(Global.checkStringIsValid(value) && !value.equalsIgnoreCase(strBakInput))
        {
            int amount = Integer.parseInt(value);
            if(amount > VALUE_LIMIT_UP || amount < VALUE_LIMIT_DOWN)
            {
                // The notice uses an empty title and the range message from resources, and it is
                // attached to act.
                Global.createNoticeAlertDialog(act, "", getString(R.string.value_valid_range));
                etInput.setText(String.valueOf(VALUE_LIMIT_DOWN));
                strBakInput = String.valueOf(VALUE_LIMIT_DOWN);
            }
        }

        updateBtnDoneStatus();
    }

    /**
     * Only afterTextChanged does any work. It passes the final text, this watcher's own box and
     * that box's backup string to valueCheck, and each of the fourteen watchers below follows the
     * same pattern for its own category.
     */
    private TextWatcher mTextWatcherForPet = new TextWatcher()
    {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after)
        {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count)
        {
        }

        @Override
        public void afterTextChanged(Editable s)
        {
            valueCheck(s, mPetAmount, strBakPetAmount);
        }
    };

    private TextWatcher mTextWatcherForCan = new TextWatcher()
    {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after)
        {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count)
        {
        }

        @Override
        public void afterTextChanged(Editable s)
        {
            valueCheck(s, mCanAmount, strBakCanAmount);
        }
    };

    private TextWatcher mTextWatcherForStraw = new TextWatcher()
    {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after)
        {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count)
        {
        }

        @Override
        public void afterTextChanged(Editable s)
        {
            valueCheck(s, mStrawAmount, strBakStrawAmount);
        }
    };

    private TextWatcher mTextWatcherForCiga = new TextWatcher()
    {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after)
        {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count)
        {
        }

        @Override
        public void afterTextChanged(Editable s)
        {
            valueCheck(s, mCigaAmount, strBakCigaAmount);
        }
    };

    /**
     * The box and backup string passed to valueCheck must belong to the same category, because
     * valueCheck resets exactly the box it is given.
     */
    private TextWatcher mTextWatcherForDisposableTableware = new TextWatcher()
    {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after)
        {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count)
        {
        }

        @Override
        public void afterTextChanged(Editable s)
        {
            valueCheck(s, mDisposableTablewareAmount, strBakDisposableTablewareAmount);
        }
    };
    private TextWatcher mTextWatcherForTakeawayDrinkCup = new TextWatcher()
    {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after)
        {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count)
        {
        }

        @Override
        public void afterTextChanged(Editable s)
        {
            valueCheck(s, mTakeawayDrinkCupAmount, strBakTakeawayDrinkCupAmount);
        }
    };
    private TextWatcher mTextWatcherForGlassBottle = new TextWatcher()
    {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after)
        {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count)
        {
        }

        @Override
        public void afterTextChanged(Editable s)
        {
            valueCheck(s, mGlassBottleAmount, strBakGlassBottleAmount);
        }
    };
    private TextWatcher mTextWatcherForCigaretteCase = new TextWatcher()
    {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after)
        {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count)
        {
        }

        @Override
        public void afterTextChanged(Editable s)
        {
            valueCheck(s, mCigaretteCaseAmount, strBakCigaretteCaseAmount);
        }
    };
    private TextWatcher mTextWatcherForCrabBaitBox = new TextWatcher()
    {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after)
        {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count)
        {
        }

        @Override
        public void afterTextChanged(Editable s)
        {
            valueCheck(s, mCrabBaitBoxAmount, strBakCrabBaitBoxAmount);
        }
    };
    /**
     * Like the other watchers, this one fires for programmatic setText calls as well as for
     * typing, including the "0" reset done inside valueCheck.
     */
    private TextWatcher mTextWatcherForLighter = new TextWatcher()
    {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after)
        {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count)
        {
        }

        @Override
        public void afterTextChanged(Editable s)
        {
            valueCheck(s, mLighterAmount, strBakLighterAmount);
        }
    };
    private TextWatcher mTextWatcherForZhejiangBuoy = new TextWatcher()
    {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after)
        {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count)
        {
        }

        @Override
        public void afterTextChanged(Editable s)
        {
            valueCheck(s, mZhejiangBuoyAmount, strBakZhejiangBuoyAmount);
        }
    };
    private TextWatcher mTextWatcherForFloating = new TextWatcher()
    {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after)
        {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count)
        {
        }

        @Override
        public void afterTextChanged(Editable s)
        {
            valueCheck(s, mFloatingAmount, strBakFloatingAmount);
        }
    };
    private TextWatcher mTextWatcherForBetelnutBag = new TextWatcher()
    {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after)
        {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count)
        {
        }

        @Override
        public void afterTextChanged(Editable s)
        {
            valueCheck(s, mBetelnutBagAmount, strBakBetelnutBagAmount);
        }
    };
    private TextWatcher mTextWatcherForFoodBag = new TextWatcher()
    {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after)
        {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count)
        {
        }

        @Override
        public void afterTextChanged(Editable s)
        {
            valueCheck(s, mFoodBagAmount, strBakFoodBagAmount);
        }
    };
    /**
     * The last of the fifteen watchers, paired with mMaskAmount as registered in assignViewId.
     */
    private TextWatcher mTextWatcherForMask = new TextWatcher()
    {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after)
        {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count)
        {
        }

        @Override
        public void afterTextChanged(Editable s)
        {
            valueCheck(s, mMaskAmount, strBakMaskAmount);
        }
    };

    /**
     * Writes the fifteen counts into the given bundle under fixed keys and keeps that bundle as
     * mTempBundle. Entries already in the bundle, such as time and distance, stay alongside unless
     * one shares a key listed here. Readers must use the same spellings, for example "Floating"
     * with a capital F and "betelnut_bag" with an underscore.
     */
    private void createDataBundle(int pet,
                                  int can,
                                  int straw,
                                  int ciga,
                                  int disposableTableware,
                                  int takeawayDrinkCup,
                                  int glassBottle,
                                  int cigaretteCase,
                                  int crabBaitBox,
                                  int lighter,
                                  int zhejiangBuoy,
                                  int Floating,
                                  int betelnut_bag,
                                  int food_bag,
                                  int mask,
                                  Bundle bundle)
    {
        // The stored reference is the very Bundle taken from the intent, so the puts below also
        // change the bundle held by getIntent().
        mTempBundle = bundle;
        mTempBundle.putInt("pet", pet);
        mTempBundle.putInt("can", can);
        mTempBundle.putInt("straw", straw);
        mTempBundle.putInt("ciga", ciga);

        mTempBundle.putInt("disposableTableware", disposableTableware);
        mTempBundle.putInt("takeawayDrinkCup", takeawayDrinkCup);
        mTempBundle.putInt("glassBottle", glassBottle);
        mTempBundle.putInt("cigaretteCase", cigaretteCase);
        mTempBundle.putInt("crabBaitBox", crabBaitBox);
        mTempBundle.putInt("lighter", lighter);
        mTempBundle.putInt("zhejiangBuoy", zhejiangBuoy);
        mTempBundle.putInt("Floating", Floating);
        mTempBundle.putInt("betelnut_bag", betelnut_bag);
        mTempBundle.putInt("food_bag", food_bag);
        mTempBundle.putInt("mask", mask);
    }

    /**
     * On success, closes the dialog, logs the bundle's size in bytes from BundleSizeCalculator,
     * and opens JoggingRecordActivity with mTempBundle. It then finishes this activity so Back
     * does not return to the count form. resCode and response are not read.
     */
    @Override
    public void responseSuccess(int resCode, String response)
    {
        mCustomDialog.dismiss();

        BundleSizeCalculator bundleSizeCalculator = new BundleSizeCalculator();
        Log.d("Plogging_debug", "INPUT GARBAGE ACTIVITY bundle size " + bundleSizeCalculator.getBundleSizeInBytes(mTempBundle));

        goThroughActivityWithBundle(this, JoggingRecordActivity.class, mTempBundle);
        finish();
    }

    /**
     * On a server failure, the response text is logged and the dialog closed. The activity stays
     * open with the typed counts, so the user can press either upload button again.
     */
    @Override
    public void responseFailed(int resCode, String response)
    {
        Log.d("Plogging_debug", response);
        mCustomDialog.dismiss();
    }

    /**
     * Handled the same way as responseFailed, for errors that carry only a message.
     */
    @Override
    public void unknownError(String msg)
    {
        Log.d("Plogging_debug", msg);
        mCustomDialog.dismiss();
    }

    private void updateBtnDoneStatus()
    {
    }
}
