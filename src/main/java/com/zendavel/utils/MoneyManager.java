package com.zendavel.utils;

import android.util.Log;

import com.zendavel.GrubApplication;
import com.zendavel.prefs.PreferencesManager;
import com.tapjoy.TapjoyConnect;

import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * This class is responsible for the management of in app money. 
 */
public class MoneyManager {
	
	private static MoneyManager instance = null;
	
	private Lock lock = null;
	
	public static MoneyManager getInstance() {
		if (instance == null) {
			instance = new MoneyManager();
		}
		return instance;
	}
	
	private MoneyManager() {
		lock = new ReentrantLock();
	}
	
	/**
	 * Add money
	 * @param pMoney
	 */
	public synchronized void addMoney(int pMoney) {
		// getMoneyAmount takes the same lock and monitor again, which works because both are
		// reentrant. If the hash does not match, the amount is reset to 0 and the new amount
		// builds on 0.
		lock.lock();
		
		try {
			// getting old money
			int oldMoney = getMoneyAmount();
			
			// setting new money
			int newMoney = oldMoney + pMoney;
			// The amount and its hash are written one after the other. Both must be written for
			// getMoneyAmount to accept the new value.
			PreferencesManager.getInstance().setMoney(newMoney);
			
			// hashing new money
			String newMoneyHash = Crypting.DSC(String.valueOf(newMoney));
			PreferencesManager.getInstance().setMoneyHash(newMoneyHash);

		} finally {
			lock.unlock();
		}
	}
	
	/**
	 * Remove money
	 * @param pMoney
	 */
	public synchronized void removeMoney(int pMoney) {
		lock.lock();
		
		// The result is not floored at zero. For example, 3 minus 5 stores -2 with a matching
		// hash.
		try {
			// getting old money
			int oldMoney = getMoneyAmount();
			
			// setting new money
			int newMoney = oldMoney - pMoney;
			PreferencesManager.getInstance().setMoney(newMoney);
			
			// hashing new money
			String newMoneyHash = Crypting.DSC("" + newMoney);
			PreferencesManager.getInstance().setMoneyHash(newMoneyHash);
		
		} finally {
			lock.unlock();
		}
	}
	
	/**
	 * Get the amount of money
	 */
	public synchronized int getMoneyAmount() {
		lock.lock();
		
		int money;
		try {
			
			// Money
			money = PreferencesManager.getInstance().getMoney();
			// MoneyHash
			String moneyHash = PreferencesManager.getInstance().getMoneyHash();
			
			// On a mismatch, both the amount and the hash are rewritten for 0, and 0 is returned.
			if (Crypting.DSC_check(String.valueOf(money), moneyHash)) {
				return money;
			} else {
				Logger.e(GrubApplication.CONTEXT, "Money amount is different from moneyhash", String.valueOf(money));
				resetMoney();								
				money = 0;
			}
			
		} finally {
			lock.unlock();	
		}
		return money;
	}
	
	/**
	 * Get the amount of money from Tapjoy
	 */
	public synchronized void updateMoneyFromTapjoy() {
		
		// A NullPointerException is swallowed, so the refresh is skipped. The result arrives later
		// through TapjoyApplesUpdater.
		try {
			// Get apples from Tapjoy
			TapjoyConnect.getTapjoyConnectInstance().getTapPoints(TapjoyApplesUpdater.getInstance());
		} catch (NullPointerException e) {}
	}
	
	/**
	 * money reset when the stored hash does not match the amount
	 */
	private void resetMoney() {
		Log.e("MoneyManager","money reseted !");
		PreferencesManager.getInstance().setMoney( 0 );
		
		String moneyHash = Crypting.DSC("0");
		
		PreferencesManager.getInstance().setMoneyHash(moneyHash);
	}
	
	public void logMoneyAmount() {
		Log.e("MoneyManagerLOG","money-> " + getMoneyAmount());
	}
}
