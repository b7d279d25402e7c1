package co.solvalor.data;

import android.content.Context;

import co.solvalor.db.DatabaseHelper;
import co.solvalor.entities.Coupon;
import co.solvalor.entities.Notification;
import co.solvalor.utilities.DebugLog;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.table.TableUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Esta implementacion de Storage es dependiente de la API de android, por tal
 * motivo no es recomendable hacer tests unitarios con ella. En esta
 * implementacion de Storage esta la logica de Favoritos y Notificaciones. En
 * general maneja todos los accesos a informacion local
 */
public class Storage {

	/**
	 * Obtained through OpenHelperManager, which shares one helper instance per process.
	 */
	private DatabaseHelper dbHelper;

	public Storage(Context context) {
		this.dbHelper = OpenHelperManager.getHelper(context,
				DatabaseHelper.class);
	}

	/**
	 * Guarda un cupon dentro de Favoritos
	 * 
	 * @param coupon
	 * @return true si se guardo
	 */
	public boolean saveFavorite(Coupon coupon) {
		// Any failure, including a duplicate create, is logged and reported as false instead of
		// thrown.
		try {
			Dao<Coupon, Integer> daoCoupon = dbHelper.getCouponsDao();
			daoCoupon.create(coupon);
			return true;
		} catch (Exception e) {
			DebugLog.e("STORAGE", e.getMessage());
			return false;
		}
	}

	/**
	 * Elimina un cupon guardado de Favoritos
	 * 
	 * @param coupon
	 * @return true si lo puede eliminar
	 */
	public boolean deleteFavorite(Coupon coupon) {
		try {
			Dao<Coupon, Integer> daoCoupon = dbHelper.getCouponsDao();
			// Matches on the server_id column, not the local primary key, so every stored copy
			// with that server id is deleted.
			List<Coupon> coupons = daoCoupon.queryForEq("server_id",
					coupon.getId());
			// An empty match list still returns true, so true does not prove a row existed.
			daoCoupon.delete(coupons);
			return true;
		} catch (Exception e) {
			DebugLog.e("STORAGE", e.getMessage());
			return false;
		}
	}

	/**
	 * 
	 * @param coupon
	 * @return true si el cupon ya esta guardado en Favoritos
	 */
	public boolean isFavorite(Coupon coupon) {
		// A query failure is reported as "not favorite", the same as a coupon that is absent.
		try {
			Dao<Coupon, Integer> daoCoupon = dbHelper.getCouponsDao();
			return !daoCoupon.queryForEq("server_id", coupon.getId()).isEmpty();
		} catch (Exception e) {
			DebugLog.e("STORAGE", e.getMessage());
		}
		return false;
	}

	/**
	 * Cupones guardados en Favoritos
	 * 
	 * @return lista con los cupones guardados
	 */
	public List<Coupon> getFavorites() {
		// On error this returns an empty list, never null, so callers can iterate without a check.
		try {
			Dao<Coupon, Integer> daoCoupon = dbHelper.getCouponsDao();
			QueryBuilder<Coupon, Integer> queryBuilder = daoCoupon.queryBuilder();
			return daoCoupon.query(queryBuilder.prepare());
		} catch (Exception e) {
			DebugLog.e("STORAGE", e.getMessage());
			return new ArrayList<Coupon>();
		}
	}

	public List<Notification> getNotifications() {
		try {
			Dao<Notification, Integer> daoNotification = dbHelper
					.getNotificationDao();
			QueryBuilder<Notification, Integer> queryBuilder = daoNotification
					.queryBuilder();
			// Newest first: descending by received_at.
			queryBuilder.orderBy("received_at", false);
			return daoNotification.query(queryBuilder.prepare());
		} catch (Exception e) {
			DebugLog.e("STORAGE", e.getMessage());
			// Unlike getFavorites, failure yields null, so callers must check before iterating.
			return null;
		}
	}

	public void saveNotification(Notification notification) {
		try {
			Dao<Notification, Integer> daoNotification = dbHelper
					.getNotificationDao();
			daoNotification.create(notification);
		} catch (Exception e) {
			DebugLog.e("STORAGE", e.getMessage());
		}
	}

	/**
	 * Elimina una notificacion
	 * 
	 * @param notification
	 */
	public void deleteNotification(Notification notification) {
		try {
			Dao<Notification, Integer> daoNotification = dbHelper
					.getNotificationDao();
			daoNotification.delete(notification);
		} catch (Exception e) {
			DebugLog.e("STORAGE", e.getMessage());
		}
	}

	/**
	 * Elimina todas las notificaciones guardadas
	 */
	public void deleteNotifications() {
		try {
			Dao<Notification, Integer> daoNotification = dbHelper
					.getNotificationDao();
			// Removes every row of the notifications table in one call rather than deleting
			// entities one by one.
			TableUtils.clearTable(daoNotification.getConnectionSource(),
					Notification.class);
		} catch (Exception e) {
			DebugLog.e("STORAGE", e.getMessage());
		}
	}

}
