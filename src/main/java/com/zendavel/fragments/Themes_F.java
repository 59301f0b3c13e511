/*
 * A support Fragment for browsing game themes one at a time. Left and right buttons cycle through
 * ThemeArray's list and show each theme's screenshot, title and position. A theme that is not
 * unlocked shows a lock overlay with its apple price, or a newsletter prompt in the Christmas
 * edition. Selecting an unlocked theme stores its id, reloads the theme on a background thread and
 * then returns to the menu. Buying a locked theme takes apples from MoneyManager and unlocks it
 * through DataBase. The shared state is currentLevel, an index into ThemeArray's theme list.
 * onActivityCreated sets it to the stored current theme, the switch methods move it, and
 * refreshLevel, selectCurrentLevel and buyCurrentLevel read it. DataBase converts between gallery
 * ids and theme ids. Static helpers turn drawable names into resource ids.
 */
package com.zendavel.fragments;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.res.TypedArray;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.Gallery;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import com.zendavel.GrubApplication;
import com.zendavel.Main;
import com.zendavel.android.R;
import com.zendavel.interfaces.OnMenuSelectedListener;
import com.zendavel.interfaces.OnNewsletterSelectedListener;
import com.zendavel.prefs.PreferencesManager;
import com.zendavel.utils.BuildSettingsManager;
import com.zendavel.utils.Crypting;
import com.zendavel.utils.DataBase;
import com.zendavel.utils.HapticManager;
import com.zendavel.utils.MoneyManager;
import com.zendavel.utils.SoundManager;
import com.zendavel.utils.ThemeArray;
import com.tapjoy.TapjoyConnect;

public class Themes_F extends Fragment implements View.OnClickListener
{
	/**
	 * Taken from the host activity in onAttach; used by the menu button and after a theme reload
	 * finishes.
	 */
	private OnMenuSelectedListener mMenuSelectedListener;
	/**
	 * Called when the paid get-apples button is pressed; that button exists only when the
	 * inapp_payment flag is true.
	 */
	private OnThemesGetApplesSelectedListener mThemesGetApplesSelectedListener;
	/**
	 * Used instead of buying when the Christmas edition is active and the chosen theme is still
	 * locked.
	 */
	private OnNewsletterSelectedListener mNewsletterSelectedListener;
	
	/**
	 * The host implements this; the fragment leaves the whole purchase of apples to it.
	 */
	public interface OnThemesGetApplesSelectedListener 
    {
    	public void onThemesGetApplesSelected();
    }
	
	/**
	 * An index into ThemeArray.getInstance().themes, not a gallery id. For example, index 2 in a
	 * list of 5 is shown as "3 / 5".
	 */
	private int currentLevel = 0;
    /**
     * These view fields are filled in onActivityCreated. refreshLevel and refreshMoneyCounter
     * dereference them, so those methods need onActivityCreated to have run first.
     */
    private TextView tv_levelId = null;
    private TextView tv_money = null;
    private ImageView bt_left = null;
    private ImageView bt_right = null;
    private LinearLayout ll_locklayer = null;
    private TextView tv_price = null;
    private ImageSwitcher is_screen = null;
    private TextView tv_title = null;
    private Button bt_select = null;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.themes, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);

        Button THEMES_menu = (Button) getView().findViewById(R.id.THEMES_menu);
        THEMES_menu.setTypeface(Main.typeface);

        THEMES_menu.setOnClickListener(this);

        tv_levelId = (TextView) getView().findViewById(R.id.THEMES_tv_levelId);
        tv_levelId.setTypeface(Main.typeface);

        // The money row is made INVISIBLE rather than GONE, so it keeps its space in the layout.
        if (getResources().getBoolean(R.bool.christmas_version))
        {
            LinearLayout ll_money = (LinearLayout) getView().findViewById(R.id.THEMES_ll_money);
            ll_money.setVisibility(View.INVISIBLE);
        }

        tv_money = (TextView) getView().findViewById(R.id.THEMES_tv_money);
        tv_money.setTypeface(Main.typeface);

        is_screen = (ImageSwitcher) getView().findViewById(R.id.THEMES_switcher);
        // The factory creates the ImageViews the switcher alternates between. It must be set
        // before refreshLevel calls setImageResource on the switcher.
        is_screen.setFactory(new ViewSwitcher.ViewFactory()
        {
            @Override
            public View makeView()
            {
                ImageView i = new ImageView(getActivity());
                i.setScaleType(ImageView.ScaleType.FIT_CENTER);
                i.setLayoutParams(new FrameLayout.LayoutParams(
                                FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT));
                return i;
            }
        });

        ll_locklayer = (LinearLayout) getView().findViewById(R.id.THEMES_ll_locklayer);
        // Starts hidden; refreshLevel shows it only for a theme that is not unlocked.
        ll_locklayer.setVisibility(View.INVISIBLE);

        tv_price = (TextView) getView().findViewById(R.id.THEMES_tv_price);
        tv_price.setTypeface(Main.typeface);

        bt_left = (ImageView) getView().findViewById(R.id.THEMES_bt_left);
        bt_left.setOnClickListener(this);

        bt_right = (ImageView) getView().findViewById(R.id.THEMES_bt_right);
        bt_right.setOnClickListener(this);

        tv_title = (TextView) getView().findViewById(R.id.THEMES_title);
        tv_title.setTypeface(Main.typeface);
        
        Button THEMES_bt_getApplesFree = (Button) getView().findViewById(R.id.THEMES_bt_getApplesFree);

        // When the tapjoy flag is false, the free-apples button is hidden and gets no listener.
        if (getResources().getBoolean(R.bool.tapjoy))
        {
	        THEMES_bt_getApplesFree.setTypeface(Main.typeface);
	        THEMES_bt_getApplesFree.setOnClickListener(this);
        }
        else
        	THEMES_bt_getApplesFree.setVisibility(View.GONE);
        
        Button THEMES_getApples = (Button) getView().findViewById(R.id.THEMES_bt_getApples);

        if (getResources().getBoolean(R.bool.inapp_payment))
        {
	        THEMES_getApples.setTypeface(Main.typeface);
	        THEMES_getApples.setOnClickListener(this);
        }
        else
        	THEMES_getApples.setVisibility(View.GONE);

        bt_select = (Button) getView().findViewById(R.id.THEMES_bt_select);
        bt_select.setTypeface(Main.typeface);

        bt_select.setOnClickListener(this);

        // Set current level.
        currentLevel = 0;

        // Each theme's gallery_id is compared with the gallery id of the stored current theme. The
        // last match wins, and if nothing matches, currentLevel stays 0.
        for (int i = 0; i < ThemeArray.getInstance().themes.size(); i++)
        {
            if (ThemeArray.getInstance().themes.get(i).gallery_id == DataBase.getInstance().getGalleryId(PreferencesManager.getInstance().getCurrentThemeId()))
                currentLevel = i;
        }

        // Refresh money counter.
        refreshMoneyCounter();

        // Refresh current level.
        refreshLevel();

        // Play music.
        SoundManager.getInstance().changeMode(0);
        SoundManager.getInstance().playMusic();
    }

    @Override
    public void onClick(View view)
    {
        // One handler serves every button and chooses the branch by view id. An id not listed here
        // does nothing.
        if (view.getId() == R.id.THEMES_bt_left)
            switchToPreviousLevel();
        else if (view.getId() == R.id.THEMES_bt_right)
            switchToNextLevel();
        else if (view.getId() == R.id.THEMES_menu)
        {
            HapticManager.getInstance().play(0);

            mMenuSelectedListener.onMenuSelected();
        }
        else if (view.getId() == R.id.THEMES_bt_select)
        {
            // Pressing select on the theme already in use only shows a toast; nothing is stored or
            // reloaded.
            if (ThemeArray.getInstance().themes.get(currentLevel).gallery_id != DataBase.getInstance().getGalleryId(PreferencesManager.getInstance().getCurrentThemeId()))
            {
                // The edition is read from BuildSettingsManager here, not from the
                // christmas_version resource flag used in onActivityCreated.
                if (!BuildSettingsManager.getInstance().isChristmasEdition())
                {
                    if (ThemeArray.getInstance().themes.get(currentLevel).isUnlocked())
                        selectCurrentLevel();
                    else
                        buyCurrentLevel();
                }
                else
                {
                    if (ThemeArray.getInstance().themes.get(currentLevel).isUnlocked())
                        selectCurrentLevel();
                    else
                        mNewsletterSelectedListener.onNewsletterSelected();
                }
            }
            else
                Toast.makeText(GrubApplication.CONTEXT, getResources().getString(R.string.level_already_selected), Toast.LENGTH_LONG).show();
        }
        else if (view.getId() == R.id.THEMES_bt_getApples)
        {
            mThemesGetApplesSelectedListener.onThemesGetApplesSelected();
        }
        else if (view.getId() == R.id.THEMES_bt_getApplesFree)
        {
            System.gc();

            ConnectivityManager cm = (ConnectivityManager)GrubApplication.CONTEXT.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo netInfo = cm.getActiveNetworkInfo();

            // A null NetworkInfo or a network that is not connected or connecting shows the toast
            // instead of opening the Tapjoy offers.
            if (netInfo != null && netInfo.isConnectedOrConnecting())
                TapjoyConnect.getTapjoyConnectInstance().showOffers();
            else
                Toast.makeText(GrubApplication.CONTEXT, R.string.msg_check_internet_connection, Toast.LENGTH_LONG).show();
        }
    }

    /****************************************************************************************************************************************************************
     * Go to the next level.
     ***************************************************************************************************************************************************************/
    private void switchToNextLevel()
    {
        // Wraps from the last index to 0. With 5 themes, index 4 becomes 0 and index 1 becomes 2.
        // This expects a non-empty list, because refreshLevel reads the theme at the new index.
        if (currentLevel == ThemeArray.getInstance().themes.size() - 1)
            currentLevel = 0;
        else
            currentLevel = currentLevel + 1;

        refreshLevel();
    }

    /****************************************************************************************************************************************************************
     * Go to the previous level.
     ***************************************************************************************************************************************************************/
    private void switchToPreviousLevel()
    {
        // Wraps from 0 to the last index. With 5 themes, index 0 becomes 4 and index 3 becomes 2.
        if (currentLevel == 0)
            currentLevel = ThemeArray.getInstance().themes.size() - 1;
        else
            currentLevel = currentLevel - 1;

        refreshLevel();
    }

    /****************************************************************************************************************************************************************
     * Refresh the selected level.
     ***************************************************************************************************************************************************************/
    private void refreshLevel()
    {
        // Everything on screen is rebuilt from currentLevel: title, screenshot, the "n / total"
        // label, the lock overlay and the text of the select button.
        int galleryId = ThemeArray.getInstance().themes.get(currentLevel).gallery_id;

        tv_title.setText(DataBase.getInstance().getThemeTitle(galleryId));

        is_screen.setImageResource(getScreenshotId(getActivity(), galleryId));
        tv_levelId.setText((currentLevel + 1) + " / " + ThemeArray.getInstance().themes.size());

        if (ThemeArray.getInstance().themes.get(currentLevel).isUnlocked())
        {
            bt_select.setText(getResources().getString(R.string.Select));
            ll_locklayer.setVisibility(View.INVISIBLE);
        }
        else
        {
            // A locked theme in the Christmas edition asks for a newsletter subscription instead
            // of showing an apple price. This matches the onClick branch that calls the newsletter
            // listener.
            if (BuildSettingsManager.getInstance().isChristmasEdition())
            {
                bt_select.setText(R.string.subscribe);
                tv_price.setText(R.string.subscribe_newsletter_to_unlock);
            }
            else
            {
                bt_select.setText(getResources().getString(R.string.unlock));
                // The price is joined to "" to make it a String before it is put into the
                // X_apples_to_unlock format.
                tv_price.setText(String.format(getResources().getString(R.string.X_apples_to_unlock), "" + DataBase.getInstance().getThemePrice(ThemeArray.getInstance().themes.get(currentLevel).gallery_id)));
            }

            ll_locklayer.setVisibility(View.VISIBLE);
        }

        // Runs after the lock branch on purpose, so for the theme in use it replaces the Select or
        // unlock text with "selected".
        if (ThemeArray.getInstance().themes.get(currentLevel).gallery_id == DataBase.getInstance().getGalleryId(PreferencesManager.getInstance().getCurrentThemeId()))
            bt_select.setText(getResources().getString(R.string.selected));

        System.gc();
    }

    /****************************************************************************************************************************************************************
     * Refresh money counter.
     ***************************************************************************************************************************************************************/
    public void refreshMoneyCounter()
    {
        // The value is read from MoneyManager on every call, so this reflects any change made
        // elsewhere, such as buyCurrentLevel removing apples.
        int newCounter = MoneyManager.getInstance().getMoneyAmount();
        tv_money.setText("" + newCounter);
    }

    /****************************************************************************************************************************************************************
     * Select current level.
     ***************************************************************************************************************************************************************/
    private void selectCurrentLevel()
    {
        // The theme preference is written, converted from gallery id to theme id, before the
        // background reload starts.
        PreferencesManager.getInstance().setTheme(DataBase.getInstance().getThemeId(ThemeArray.getInstance().themes.get(currentLevel).gallery_id));

        // The dialog cannot be cancelled, so it stays on screen until onPostExecute dismisses it.
        final ProgressDialog progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage(getString(R.string.Loading_theme));
        progressDialog.setCancelable(false);
        progressDialog.show();

        // doInBackground runs the reload off the UI thread. onPostExecute runs on the UI thread,
        // where it dismisses the dialog and returns to the menu.
        new AsyncTask<Void, Void, Void>(){
            protected Void doInBackground(Void... args) {
                Main.p.reloadCurrentTheme();
                return null;
            };
            protected void onPostExecute(Void result) {
                progressDialog.dismiss();

                mMenuSelectedListener.onMenuSelected();

                super.onPostExecute(result);
            };

        }.execute();


    }

    /****************************************************************************************************************************************************************
     * Buy current level.
     ***************************************************************************************************************************************************************/
    private void buyCurrentLevel()
    {
        // Check if the price is lower than the money amount.
        int price = DataBase.getInstance().getThemePrice(ThemeArray.getInstance().themes.get(currentLevel).gallery_id);
        int money = MoneyManager.getInstance().getMoneyAmount();

        // An equal amount is enough: a price of 50 with 50 apples unlocks the theme and leaves 0.
        // The unlock stores, for the theme's gallery id, a value computed by Crypting.DSC from
        // that id written as text.
        if (price <= money)
        {
            // Unlock level.
            DataBase.getInstance().setThemeHash(ThemeArray.getInstance().themes.get(currentLevel).gallery_id, Crypting.DSC("" + ThemeArray.getInstance().themes.get(currentLevel).gallery_id));

            // Substract from counter then refresh it.
            MoneyManager.getInstance().removeMoney(price);

            // Both refreshes run after the money is removed, so the counter and the lock overlay
            // show the purchase. The theme is unlocked but not selected, and the user stays on
            // this screen.
            refreshMoneyCounter();
            refreshLevel();
        }
        else
            Toast.makeText(GrubApplication.CONTEXT, getResources().getString(R.string.you_need_more_apples), Toast.LENGTH_LONG).show();
    }

    /****************************************************************************************************************************************************************
     * Get the drawable id for a string.
     ***************************************************************************************************************************************************************/
    public static int getDrawableId(Context ctx, String drawableName)
    {
        // Looks the name up as a drawable in the app's own package. Android's getIdentifier
        // returns 0 when no resource has that name.
        return ctx.getResources().getIdentifier(drawableName, "drawable", ctx.getPackageName());
    }

    /****************************************************************************************************************************************************************
     * Get the current drawable name.
     ***************************************************************************************************************************************************************/
    public static String getCurrentDrawableName(Context ctx)
    {
        // The name comes from DataBase's mapping of the stored current theme id; ctx is not used
        // here.
        return (DataBase.getInstance().getThemeDrawableFromThemeId(PreferencesManager.getInstance().getCurrentThemeId()));
    }

    /****************************************************************************************************************************************************************
     * Get the drawable id.
     ***************************************************************************************************************************************************************/
    public static int getCurrentDrawableId(Context ctx, String prefix)
    {
        // The prefix goes in front of the current theme's drawable name, so the same helper can
        // reach differently prefixed drawables for one theme.
        return getDrawableId(ctx, prefix + getCurrentDrawableName(ctx));
    }

    /****************************************************************************************************************************************************************
     * Get the screenshot drawable id.
     ***************************************************************************************************************************************************************/
    private static int getScreenshotId(Context ctx, int galleryId)
    {
        // Joins "screenshot_" to the theme's drawable name for the given gallery id and resolves
        // it like getDrawableId.
        return getDrawableId(ctx, "screenshot_" + DataBase.getInstance().getThemeDrawableFromGalleryId(galleryId));
    }

    /****************************************************************************************************************************************************************
     * Adapter showing theme screenshots.
     ***************************************************************************************************************************************************************/
    public static class ImageAdapter extends BaseAdapter
    {
        /**
         * The resource id of the item background, read from the first styleable attribute; it is 0
         * when the attribute is not set.
         */
        int mGalleryItemBackground;
        private Context mContext;

        public ImageAdapter(Context c)
        {
            mContext = c;
            TypedArray a = c.obtainStyledAttributes(R.styleable.com_zendavel_fragments_Themes_F);
            mGalleryItemBackground = a.getResourceId(0, 0);
            // A TypedArray must be recycled once its values are read; the resource id has already
            // been copied.
            a.recycle();
        }

        public int getCount()
        {
            // The count comes from DataBase's theme count, not from ThemeArray's list.
            return DataBase.getInstance().getThemeCount();
        }

        public Object getItem(int position)
        {
            // The position itself serves as both the item and its id.
            return position;
        }

        public long getItemId(int position)
        {
            return position;
        }

        public View getView(int position, View convertView, ViewGroup parent)
        {
            ImageView i = new ImageView(mContext);

            // The adapter position is passed as the gallery id, so position n shows the screenshot
            // for gallery id n.
            int screenshot_id = Themes_F.getScreenshotId(mContext, position);

            i.setImageResource(screenshot_id);
            // Each call builds a new fixed 150 by 120 view with FIT_XY scaling and the styled
            // background.
            i.setLayoutParams(new Gallery.LayoutParams(150, 120));
            i.setScaleType(ImageView.ScaleType.FIT_XY);
            i.setBackgroundResource(mGalleryItemBackground);

            return i;
        }
    }
    
    //
    // Activity on attached.
    //
    @Override
    public void onAttach(Activity activity)
    {
    	super.onAttach(activity);
    	
    	// This makes sure that the container activity has implemented
        // the callback interface. If not, it throws an exception
        try 
        {
            // All three casts are in one try block, so a host that lacks any of the interfaces
            // causes a ClassCastException naming all three. The original exception is not attached
            // as the cause.
            mMenuSelectedListener = (OnMenuSelectedListener) activity;
            mThemesGetApplesSelectedListener = (OnThemesGetApplesSelectedListener) activity;
            mNewsletterSelectedListener = (OnNewsletterSelectedListener) activity;
        } 
        catch (ClassCastException e) 
        {
            throw new ClassCastException(activity.toString()
                    + " must implement OnMenuSelectedListener, OnThemesGetApplesSelectedListener, OnNewsletterSelectedListener");
        }
    }
}
