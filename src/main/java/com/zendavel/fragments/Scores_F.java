/*
 * A support Fragment that shows the player's stored statistics and high-score list. It also wires
 * buttons that return to the menu, open the OpenFeint leaderboard and achievements, and share the
 * high score. The layout is inflated in onCreateView, and every lookup, label and listener is set
 * up in onActivityCreated, which runs after the view exists. Each optional button is kept or
 * hidden (GONE) by its own boolean resource flag. The two listener fields are taken from the host
 * activity in onAttach, before any click handler can use them, so the host must implement both
 * interfaces.
 */
package com.zendavel.fragments;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.zendavel.GrubApplication;
import com.zendavel.Main;
import com.zendavel.android.R;
import com.zendavel.interfaces.OnMenuSelectedListener;
import com.zendavel.utils.DataBase;
import com.zendavel.utils.GameStats;
import com.zendavel.utils.HapticManager;
import com.zendavel.utils.Share;
import com.openfeint.api.ui.Dashboard;

public class Scores_F extends Fragment 
{
	/**
	 * Taken from the host activity in onAttach; the menu button calls it to hand control back to
	 * the host.
	 */
	private OnMenuSelectedListener mMenuSelectedListener;
	private OnScoresTwitterSelectedListener mTwitterSelectedListener;
	
    /**
     * The host implements this; the fragment only checks connectivity before calling it and leaves
     * the whole Twitter flow to the host.
     */
    public interface OnScoresTwitterSelectedListener 
    {
    	public void onScoresTwitterSelected();
    }
    
    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, 
			Bundle savedInstanceState) 
	{
        // attachToRoot is false because the fragment manager adds the returned view to container
        // itself.
        return inflater.inflate(R.layout.scores, container, false);
    }

    @Override
	public void onActivityCreated(Bundle savedInstanceState) 
	{
        super.onActivityCreated(savedInstanceState);
        
		// getView() returns the view built in onCreateView; onActivityCreated runs after that, so
		// every findViewById here works on a non-null view.
		Button SCORES_menu = (Button)getView().findViewById(R.id.SCORES_menu);
		SCORES_menu.setTypeface(Main.typeface);
		
		SCORES_menu.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				HapticManager.getInstance().play(0);
				
				mMenuSelectedListener.onMenuSelected();
			}
		});
		
		Button SCORES_leaderboard = (Button)getView().findViewById(R.id.SCORES_leaderboard);
		Button SCORES_achievements = (Button)getView().findViewById(R.id.SCORES_achievements);
		
		// When the openfeint flag is false, both the leaderboard and achievements buttons are
		// hidden and get no listeners.
		if (getResources().getBoolean(R.bool.openfeint))
		{
			SCORES_leaderboard.setTypeface(Main.typeface);
			SCORES_leaderboard.setOnClickListener(new View.OnClickListener() 
			{
				@Override
				public void onClick(View v) 
				{
				    // The leaderboard id is read from GameStats at click time, not when the
				    // listener is created, so it follows whatever GameStats reports at that
				    // moment.
				    Dashboard.openLeaderboard(GameStats.getCurrentLeaderBoardId());
				}
			});
			
			// The achievements listener is still attached below, but a button set to GONE is not
			// drawn and cannot be clicked.
			if (getResources().getBoolean(R.bool.christmas_version))
				SCORES_achievements.setVisibility(View.GONE);
			
			SCORES_achievements.setTypeface(Main.typeface);
			SCORES_achievements.setOnClickListener(new View.OnClickListener() 
			{
				@Override
				public void onClick(View v) 
				{
				    Dashboard.openAchievements();
				}
			});
		}
		else
		{
			SCORES_leaderboard.setVisibility(View.GONE);
			SCORES_achievements.setVisibility(View.GONE);
		}
		
		// Facebook button
        Button SCORES_facebook = (Button)getView().findViewById(R.id.SCORES_facebook);
        
        if(getResources().getBoolean(R.bool.share_facebook))
        {
	        SCORES_facebook.setOnClickListener(new View.OnClickListener() 
	    	{
				@Override
				public void onClick(View v) 
				{
					// Connectivity is checked on every click. A null NetworkInfo (no active
					// network) and a network that is not connected or connecting both end in the
					// same toast. The application context is used for the service and for the
					// toast.
					ConnectivityManager cm = (ConnectivityManager)GrubApplication.CONTEXT.getSystemService(Context.CONNECTIVITY_SERVICE);
			        NetworkInfo netInfo = cm.getActiveNetworkInfo();
			        
			        if (netInfo != null && netInfo.isConnectedOrConnecting()) 
			        {
			        	Share.facebookHighScore(getActivity());
			        } 
			        else 
			        {
			            Toast.makeText(GrubApplication.CONTEXT, R.string.msg_check_internet_connection, Toast.LENGTH_LONG).show();
			        }
				}
			});
        }
        else
        	SCORES_facebook.setVisibility(View.GONE);
        
        // Twitter button
        Button SCORES_twitter = (Button)getView().findViewById(R.id.SCORES_twitter);
        
        if(getResources().getBoolean(R.bool.share_twitter))
        {
        	SCORES_twitter.setOnClickListener(new View.OnClickListener() 
        	{
				@Override
				public void onClick(View v) 
				{	
					ConnectivityManager cm = (ConnectivityManager)GrubApplication.CONTEXT.getSystemService(Context.CONNECTIVITY_SERVICE);
			        NetworkInfo netInfo = cm.getActiveNetworkInfo();
			        
			        // Same network check as the Facebook button; only the action differs, here a
			        // callback to the host.
			        if (netInfo != null && netInfo.isConnectedOrConnecting()) 
			        {
			        	mTwitterSelectedListener.onScoresTwitterSelected();
			        } 
			        else 
			        {
			            Toast.makeText(GrubApplication.CONTEXT, R.string.msg_check_internet_connection, Toast.LENGTH_LONG).show();
			        }
				}
			});
        }
        else
        	SCORES_twitter.setVisibility(View.GONE);
        
        // Email button
        Button SCORES_email = (Button)getView().findViewById(R.id.SCORES_email);
        
        if(getResources().getBoolean(R.bool.share_email))
        {
        	SCORES_email.setOnClickListener(new View.OnClickListener() 
        	{
				@Override
				public void onClick(View v) 
				{	
					ConnectivityManager cm = (ConnectivityManager)GrubApplication.CONTEXT.getSystemService(Context.CONNECTIVITY_SERVICE);
			        NetworkInfo netInfo = cm.getActiveNetworkInfo();
			        
			        if (netInfo != null && netInfo.isConnectedOrConnecting()) 
			        {
			        	// Runs only when the same network check passes; otherwise the user sees
			        	// the check-internet toast.
			        	Share.emailHighScore(getActivity());
			        } 
			        else 
			        {
			            Toast.makeText(GrubApplication.CONTEXT, R.string.msg_check_internet_connection, Toast.LENGTH_LONG).show();
			        }
				}
			});
        }
        else
        	SCORES_email.setVisibility(View.GONE);
        
        TextView SCORES_max_length = (TextView)getView().findViewById(R.id.SCORES_max_length);
        TextView SCORES_apples_eaten = (TextView)getView().findViewById(R.id.SCORES_apples_eaten);
        TextView SCORES_enemies_killed = (TextView)getView().findViewById(R.id.SCORES_enemies_killed);
        
        TextView SCORES_total_play_time = (TextView)getView().findViewById(R.id.SCORES_total_play_time);
        TextView SCORES_total_games_played = (TextView)getView().findViewById(R.id.SCORES_total_games_played);
        TextView SCORES_longest_play_time = (TextView)getView().findViewById(R.id.SCORES_longest_play_time);
        
        // Each statistic is put into a format string resource with one argument read from the
        // DataBase singleton, so the wording and placement of the number come from the string
        // resource.
        SCORES_max_length.setText(getString(R.string.max_length_x, DataBase.getInstance().getMaxLength()));
        SCORES_apples_eaten.setText(getString(R.string.apples_eaten_x, DataBase.getInstance().getApplesEaten()));
        SCORES_enemies_killed.setText(getString(R.string.enemies_killed_x, DataBase.getInstance().getEnemiesKilled()));
        
        SCORES_total_play_time.setText(getString(R.string.total_play_time_x, DataBase.getInstance().getTotalPlayTime()));
        SCORES_total_games_played.setText(getString(R.string.total_games_played_x, DataBase.getInstance().getTotalGamesPlayed()));
        SCORES_longest_play_time.setText(getString(R.string.longest_play_time, DataBase.getInstance().getLongestPlayTime()));

        ListView SCORES_list = (ListView)getView().findViewById(R.id.SCORES_list);
        TextView SCORES_no_score = (TextView)getView().findViewById(R.id.SCORES_no_score);
        
        SCORES_no_score.setTypeface(Main.typeface);
        
        // An empty array shows the placeholder text and hides the list. A non-empty one does the
        // reverse, so exactly one of the two views is visible.
        String[] scores = DataBase.getInstance().getScores();
        
        if (scores.length > 0)
        {
        	SCORES_no_score.setVisibility(View.GONE);
        	SCORES_list.setVisibility(View.VISIBLE);
        	
        	// Each string becomes one row, using the app's own simple_list_item_1 layout from
        	// R.layout rather than the platform one.
        	SCORES_list.setAdapter(new ArrayAdapter<String>(
        			    getActivity(), R.layout.simple_list_item_1, scores));
        }
        else
        {
        	SCORES_no_score.setVisibility(View.VISIBLE);
        	SCORES_list.setVisibility(View.GONE);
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
            // Both casts are in one try block, so if the host lacks either interface the rethrown
            // exception names both. The original exception is not attached as the cause.
            mMenuSelectedListener = (OnMenuSelectedListener) activity;
            mTwitterSelectedListener = (OnScoresTwitterSelectedListener) activity;
        } 
        catch (ClassCastException e) 
        {
            throw new ClassCastException(activity.toString()
                    + " must implement OnMenuSelectedListener, OnScoresTwitterSelectedListener");
        }
    }
}
