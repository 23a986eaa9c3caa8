/*
 * Keeps favourite characters in a private SQLite database, one row per character in table
 * prefChar. Each row has an autoincrement _id and is unique on name, realm and region. The
 * constructor opens the database and creates the table and index when they are absent, and the
 * caller must close each instance. SmallCharacterRow converts between a SmallCharacter and a row
 * by turning each column name into a getter or setter name and calling that method through
 * reflection, so columns and bean methods must stay in step. Each static helper opens a helper,
 * does one operation and closes it.
 */
package com.syratec.android.wow.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.CursorIndexOutOfBoundsException;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.syratec.android.common.network.CLog;
import com.syratec.android.wow.data.SmallCharacter;
import com.syratec.wow.metier.CharacterProfile;
import com.syratec.wow.metier.CharacterSearch.Character;

import java.lang.reflect.Method;

public class DBHelper
{
	private static final String DATABASE_NAME = "Wow";
	private SQLiteDatabase db;

	public DBHelper(Context ctx)
	{
		// MODE_PRIVATE makes the database file readable by this app only.
		db = ctx.openOrCreateDatabase(DATABASE_NAME, Context.MODE_PRIVATE, null);
		
		try
		{
			// table préférences
			{
				StringBuffer fields = new StringBuffer();
				// The loop skips index 0 (_id, declared separately) and the last entry (imageUrl,
				// written at the end of the template with no trailing comma). Every other FIELDS
				// entry becomes a non-null text column, so imageUrl must stay the last entry of
				// FIELDS.
				for (int i = 1; i < SmallCharacterRow.FIELDS.length - 1; i++)
				{
					fields.append(SmallCharacterRow.FIELDS[i]).append(" text not null,");
				}
				String tableName = SmallCharacterRow.TABLE_NAME;
				String req = String.format("CREATE TABLE IF NOT EXISTS %s "
						+ "(_id integer primary key autoincrement, " + "%s imageUrl text not null);", tableName,
						fields);
				db.execSQL(req);
				// The unique index makes a second insert with the same name, realm and region
				// fail, which is why addOrGetPreferate looks up the row before inserting.
				req = String.format("CREATE UNIQUE INDEX IF NOT EXISTS I_%s ON %s ( name, realm, region );", tableName,
						tableName);
				db.execSQL(req);
			}
		} catch (SQLException e)
		{
			// The failure is only logged, so the constructor still returns an instance even when
			// the table or index could not be created.
			CLog.e("SQLException in Constructor", e);
		}

	}

	public void close()
	{
		db.close();
	}

	/**
	 * Returns columns in FIELDS order, so getItem(Cursor) can read them by index. The result is
	 * null when the query throws, and the caller must close the cursor.
	 */
	public Cursor getAllRows()
	{
		Cursor c = null;

		try
		{
			c = db.query(SmallCharacterRow.TABLE_NAME, SmallCharacterRow.FIELDS, null, null, null, null, null);
		} catch (SQLException sqle)
		{
			CLog.e(sqle.toString(), sqle);
			c = null;
		}
		return c;
	}

	/**
	 * Returns the existing row id for the character and inserts a new row only when no row matches
	 * name, realm and region. A null name is only logged; the lookup and insert still run.
	 */
	public long addOrGetPreferate(CharacterProfile chr)
	{
		String name = chr.getName();
		String realm = chr.getRealm();
		String region = chr.getRegion();
		
		if (name == null)
		{
			CLog.e("addPreferate : name=null. Le perso a été chargé pendant une maintenance ?", "");
		}
		
		CLog.d("name=%s AND realm=%s AND region=%s", name+"|"+realm+"|"+region);

		long id = getPreferateId(chr);

		if (id == -1)
		{
			id = addPreferate(chr);
		}

		return id;
	}

	public long getPreferateId(CharacterProfile perso)
	{
		String name = perso.getName();
		String realm = perso.getRealm();
		String region = perso.getRegion();

		return getPreferateId(name, realm, region);
	}
	
	
	public long getPreferateId(SmallCharacter perso)
	{
		String name = perso.getName();
		String realm = perso.getRealm();
		String region = perso.getRegion();

		return getPreferateId(name, realm, region);
	}


	/**
	 * Returns the _id of the first row that exactly matches all three bound values, or -1 when
	 * there is none. The cursor is closed before returning.
	 */
	private long getPreferateId(String name, String realm, String region)
	{
		long id = -1;

		Cursor s = db.query(SmallCharacterRow.TABLE_NAME, new String[] { "_id" }, "name=? AND realm=? AND region=?",
				new String[] { name, realm, region }, null, null, null);

		if (s.moveToFirst())
		{
			id = s.getLong(0);
		}

		s.close();

		return id;
	}

	/**
	 * Builds the whole row from the profile and leaves _id null so SQLite assigns it. db.insert
	 * returns -1 on failure, for example when the unique index rejects a duplicate.
	 */
	private long addPreferate(CharacterProfile chr)
	{
		SmallCharacterRow data = new SmallCharacterRow(new SmallCharacter(chr));

		ContentValues values = data.getContentValues();

		return db.insert(SmallCharacterRow.TABLE_NAME, null, values);
	}

	/**
	 * The cursor must already be positioned on a row and hold its columns in FIELDS order.
	 */
	public SmallCharacter getItem(Cursor c)
	{
		SmallCharacter character = new SmallCharacterRow(c).datas;
		return character;
	}
	
	/**
	 * Only the level column is written; every other field of perso is ignored. An id with no
	 * matching row updates zero rows, and that count is only logged.
	 */
	public void saveItem(Context context, long id, SmallCharacter perso)
	{
		try
		{
			SmallCharacterRow row = new SmallCharacterRow(perso);
			int upn = db.update(SmallCharacterRow.TABLE_NAME, row.getUpdatableContentValues(),
					"_id=" + id, null);
			CLog.d("UPDATE SmallCharacterRow.TABLE_NAME : ", ""+upn);
		}
		catch (SQLiteException e)
		{
			CLog.e("saveItem", e);
		}
	}


	/**
	 * Returns null when the query fails or no row has this id. In the second case moveToFirst
	 * finds no row, reading the columns throws CursorIndexOutOfBoundsException, and that exception
	 * is swallowed so datas stays null. The finally block closes the cursor if it is still open.
	 */
	public SmallCharacter getItem(Context context, long id)
	{
		Cursor c = null;
		SmallCharacter datas = null;
		try
		{
			c = db.query(SmallCharacterRow.TABLE_NAME, SmallCharacterRow.FIELDS, "_id=" + id, null, null, null, null);
			c.moveToFirst();
			SmallCharacterRow row = new SmallCharacterRow(c);
			datas = row.datas;
			c.close();
		} catch (SQLException sqle)
		{
			CLog.w("Exception on query : ", sqle);
			datas = null;
		} catch (CursorIndexOutOfBoundsException e)
		{
		} finally
		{
			if (c != null)
			{
				if (!c.isClosed())
				{
					c.close();
				}
			}
		}

		return datas;
	}

	public void removeItem(long id)
	{
		try
		{
			db.delete(SmallCharacterRow.TABLE_NAME, "_id=" + id, null);
		} catch (SQLException sqle)
		{
			CLog.w("Exception on db.delete _id=" + id, sqle);
		}
	}

	/**
	 * Opens a helper for this single call and closes it afterwards, as every static helper below
	 * does.
	 */
	public static void save(Context context, long chosenId, SmallCharacter perso)
	{
		DBHelper db = new DBHelper(context);
		db.saveItem(context, chosenId, perso);
		db.close();

	}

	public static void remove(Context context, long id)
	{
		DBHelper db = new DBHelper(context);
		db.removeItem(id);
		db.close();
	}

	public static SmallCharacter load(Context context, long chosenId)
	{
		DBHelper db = new DBHelper(context);
		SmallCharacter perso = db.getItem(context, chosenId);
		Character character = new Character();
		if (perso != null)
		{
			character.setUrl(perso.getUrl());
		}
		db.close();
		return perso;
	}

	/**
	 * Returns -1 when the lookup or the insert throws; the exception is only logged.
	 */
	public static long saveAndGetFavoriteId(Context context, CharacterProfile perso)
	{
		DBHelper db = new DBHelper(context);
		long id = -1;
		try
		{
			id = db.addOrGetPreferate(perso);
		} catch (Exception e)
		{
			CLog.e("saveAndGetFavoriteId", e);
		}
		db.close();
		return id;
	}

	public static boolean isFavorite(Context context, CharacterProfile perso)
	{
		String name = perso.getName();
		String realm = perso.getRealm();
		String region = perso.getRegion();
		return isFavorite(context, name, realm, region);
	}
	
	/**
	 * Returns true only when a matching row exists; any exception during the lookup counts as not
	 * a favourite.
	 */
	public static boolean isFavorite(Context context, String name, String realm, String region)
	{
		DBHelper db = new DBHelper(context);
		long id = -1;
		try
		{
			id = db.getPreferateId(name, realm, region);
		} catch (Exception e)
		{
			CLog.e("isFavorite", e);
		}
		db.close();

		return id != -1;
	}

	public static void remove(Context context, CharacterProfile perso)
	{
		String name = perso.getName();
		String realm = perso.getRealm();
		String region = perso.getRegion();
		remove(context, name, realm, region);
	}

	/**
	 * Deletes only when a matching row was found, so a missing favourite leaves the table
	 * unchanged.
	 */
	public static void remove(Context context, String name, String realm, String region)
	{
		DBHelper db = new DBHelper(context);
		long id = -1;
		try
		{
			id = db.getPreferateId(name, realm, region);
		} catch (Exception e)
		{
			CLog.e("remove", e);
		}

		if (id != -1)
		{
			db.removeItem(id);
		}
		db.close();
	}

	// --------------------------------------------------------------------------------------
	// SmallCharacterRow
	// --------------------------------------------------------------------------------------

	static class SmallCharacterRow
	{
		static final String TABLE_NAME = "prefChar";
		
		/**
		 * The array order is also the cursor column order for reads: index 0 is _id and is read as
		 * a long, the rest are read as strings.
		 */
		static final String[] FIELDS = new String[] { "_id", "region", "name", "level", "realm", "battleGroup",
				"battleGroupId", "classe", "classeId", "faction", "factionId", "gender", "genderId", "race", "raceId",
				"guild", "guildId", "lastLoginDate", "url", "imageUrl"
		};

		/**
		 * Long.MIN_VALUE marks a row that was not read from the database, and getFieldValue then
		 * yields null for _id.
		 */
		public long rowId = Long.MIN_VALUE;
		public SmallCharacter datas;

		SmallCharacterRow(SmallCharacter chr)
		{
			datas = chr;

		}

		/**
		 * Reads columns 1 to length-1 as strings and passes each one to the matching setter.
		 */
		SmallCharacterRow(Cursor c)
		{
			datas = new SmallCharacter();
			rowId = c.getLong(0);
			int length = FIELDS.length;
			for (int i = 1; i < length; i++)
			{
				setFieldValue(i, c.getString(i));
			}
		}

		// --------------------------------------------------------------------------------------
		// ContentValues
		// --------------------------------------------------------------------------------------

		private void setFieldValue(int i, Object value)
		{
			// Example: FIELDS[8] "classeId" becomes "setClasseId", which is looked up with a
			// single String parameter. imageUrl is skipped, so it is not restored from the row. A
			// missing setter is only logged and that field stays unset.
			String cap = FIELDS[i].substring(0, 1).toUpperCase();
			String methodName = "set" + cap + FIELDS[i].substring(1);
			if (!methodName.equals("setImageUrl"))
			{
				try
				{
					Method setter = SmallCharacter.class.getDeclaredMethod(methodName, String.class);
					setter.invoke(datas, value);
				} catch (Exception e)
				{
					CLog.e("Introspection error (methodName = " + methodName + ")", e);
				}
			}
		}

		/**
		 * Index 0 yields rowId as a Long, or null while it is unset. Other indices call the
		 * no-argument getter, for example "getLevel", and callers cast the result to String, so
		 * these getters must return String.
		 */
		private Object getFieldValue(int i)
		{
			Object o = null;
			if (i == 0)
			{
				if (rowId != Long.MIN_VALUE)
				{
					o = new Long(rowId);
				}
			}
			else
			{
				String cap = FIELDS[i].substring(0, 1).toUpperCase();
				String methodName = "get" + cap + FIELDS[i].substring(1);

				try
				{
					Method getter = SmallCharacter.class.getDeclaredMethod(methodName);
					o = getter.invoke(datas);
				} catch (Exception e)
				{
					CLog.e("Introspection error (methodName = " + methodName + ")", e);
				}
			}
			return o;
		}

		public ContentValues getContentValues()
		{
			ContentValues initialValues = new ContentValues();

			// A null _id lets SQLite assign the id on insert.
			initialValues.put(SmallCharacterRow.FIELDS[0], (Long) getFieldValue(0));

			int len = SmallCharacterRow.FIELDS.length;

			for (int i = 1; i < len; i++)
			{
				String fieldValue = (String) getFieldValue(i);
				if (fieldValue == null)
				{
					// Null values become empty strings because every text column is declared not
					// null.
					fieldValue = "";
				}
				initialValues.put(SmallCharacterRow.FIELDS[i], fieldValue);
			}

			if (datas.getUrl() != null)
			{
				initialValues.put("url", datas.getUrl());
			}

			return initialValues;
		}

		public ContentValues getUpdatableContentValues()
		{
			ContentValues initialValues = new ContentValues();

			// FIELDS[3] is "level", the only column this update writes.
			String fieldLevel = SmallCharacterRow.FIELDS[3];

			String fieldValue = (String) getFieldValue(3);
			
			initialValues.put(fieldLevel, fieldValue);

			return initialValues;
		}
	}
}
