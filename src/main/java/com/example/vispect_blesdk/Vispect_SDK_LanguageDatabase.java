package com.example.vispect_blesdk;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import interf.onGetLanguageCallback;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import utils.Vispect_SDK_NotifyCenter;

/**
 * The languages the device has reported, kept in an SQLite database.
 */
public class Vispect_SDK_LanguageDatabase extends SQLiteOpenHelper {
	private static Vispect_SDK_LanguageDatabase instance;
	private final Context context;

	private Vispect_SDK_LanguageDatabase(Context context) {
		super(context, "vispect_language.db", null, 1);
		this.context = context;
	}

	/** One database for the application of context. */
	public static synchronized Vispect_SDK_LanguageDatabase getInstance(Context context) {
		if (instance == null || instance.context != context.getApplicationContext()) {
			instance = new Vispect_SDK_LanguageDatabase(context.getApplicationContext());
		}
		return instance;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE language (lang INTEGER PRIMARY KEY)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/**
	 * Asks the device for its language, waits up to 3 s for the answer and stores it; returns the
	 * languages held. Blocks the calling thread, so call it off the thread that receives the data.
	 */
	public List<Integer> getLanguagesInThreadSync() {
		final CountDownLatch answered = new CountDownLatch(1);
		final int[] language = new int[1];
		LoginDeviceHelper helper = new LoginDeviceHelper(context);
		helper.getLanguage(new onGetLanguageCallback() {
			@Override
			public void onGetLanguage(int lang) {
				language[0] = lang;
				answered.countDown();
			}
		});
		SQLiteDatabase db = getWritableDatabase();
		try {
			if (answered.await(3, TimeUnit.SECONDS)) {
				db.execSQL("INSERT OR REPLACE INTO language (lang) VALUES (?)", new Object[] { language[0] });
			}
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		} finally {
			Vispect_SDK_NotifyCenter.removeObserver("GETLANGUAGE", helper);
		}
		List<Integer> languages = new ArrayList<Integer>();
		Cursor cursor = db.rawQuery("SELECT lang FROM language", null);
		while (cursor.moveToNext()) {
			languages.add(cursor.getInt(0));
		}
		cursor.close();
		return languages;
	}
}
