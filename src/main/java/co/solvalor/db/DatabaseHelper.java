/*
 * Creates and hands out the ORMLite tables for favourite coupons and notifications in the
 * cuponstar.db SQLite file, and rebuilds them when the schema version grows.
 */
package co.solvalor.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import co.solvalor.entities.Coupon;
import co.solvalor.entities.Notification;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;

/**
 * Local database: favourite coupons and received notifications.
 */
public class DatabaseHelper extends OrmLiteSqliteOpenHelper {

	private static final String DATABASE_NAME = "cuponstar.db";
	/**
	 * Raising this makes onUpgrade run on devices that hold version 1.
	 */
	private static final int DATABASE_VERSION = 1;

	public DatabaseHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
		try {
			TableUtils.createTable(connectionSource, Coupon.class);
			TableUtils.createTable(connectionSource, Notification.class);
		} catch (SQLException e) {
			// A failed create is turned into an unchecked exception, because onCreate cannot throw
			// SQLException.
			throw new IllegalStateException(e);
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) {
		try {
			// Upgrading drops both tables, ignoring errors for missing ones, and then recreates
			// them, so stored favourites and notifications are lost.
			TableUtils.dropTable(connectionSource, Coupon.class, true);
			TableUtils.dropTable(connectionSource, Notification.class, true);
		} catch (SQLException e) {
			throw new IllegalStateException(e);
		}
		onCreate(database, connectionSource);
	}

	/**
	 * Keyed by Integer because the coupon's generated local_id is its ORMLite id.
	 */
	public Dao<Coupon, Integer> getCouponsDao() throws SQLException {
		return getDao(Coupon.class);
	}

	public Dao<Notification, Integer> getNotificationDao() throws SQLException {
		return getDao(Notification.class);
	}
}
