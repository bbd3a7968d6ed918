/*
 * Static wrappers around EarthQuakeDao. Each call takes a DAO from the shared DaoFactory, runs one
 * operation and closes the DAO in a finally block, so no DAO stays open between calls. The lookup
 * and update methods catch exceptions and return null or the input quake instead. The delete,
 * clear, list and page methods let failures reach the caller. findQuakeByIdAndType only builds
 * attribute and value arrays for findQuake.
 */
package com.norvivel.eq.service.quakestore;

import android.content.Context;

import com.google.firebase.crash.FirebaseCrash;
import com.norvivel.core.bean.Page;
import com.norvivel.eq.bean.eq.EarthQuake;
import com.norvivel.eq.service.db.DaoFactory;
import com.norvivel.eq.service.db.EarthQuakeDao;

import java.util.ArrayList;
import java.util.List;

public class EarthQuakeStore {

	/**
	 * Shared by every method and obtained once, when the class loads.
	 */
	private static DaoFactory dbManager = DaoFactory.getInstance();
	
	public static void deleteQuake(Context context,EarthQuake quake) {
        EarthQuakeDao dao = null;
        try {
            dao = dbManager.getDao(context);
            // The DAO deletes by a string key, so the numeric sid is converted; for example, sid
            // 42 becomes "42".
            String sidStr = String.valueOf(quake.getSid());
            dao.deleteById(sidStr);
        } finally {
            if (dao != null)
                dao.close();
        }
	}
	
	public static void clearAll(Context context) {
        EarthQuakeDao dao = null;
        try {
            dao = dbManager.getDao(context);
            dao.deleteAll();
        } finally {
            if (dao != null)
                dao.close();
        }
	}
	
	public static List<EarthQuake> getAllQuakes(Context context) {
        EarthQuakeDao dao = null;
        // This empty list is never returned: a normal exit replaces it with findAll's result, and
        // an exception leaves the method.
        List<EarthQuake> allQuakes = new ArrayList<EarthQuake>();
        try {
            dao = dbManager.getDao(context);
            allQuakes = dao.findAll();
        } finally {
            if (dao != null)
            	dao.close();
        }
        return allQuakes;
	}
	
	/**
	 * attributs and values are parallel arrays passed unchanged to findBy. On any exception the
	 * stack trace is printed and null is returned.
	 */
	public static EarthQuake findQuake(Context context,String[] attributs,String[] values) {
        EarthQuakeDao dao = null;
        EarthQuake quake = null;       
        try {
            dao = dbManager.getDao(context);
            quake = dao.findBy(attributs,values);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            dao.close();
        }
        return quake;		
	}
	
	public static EarthQuake findQuakeById(Context context,Long sid,String table){
        EarthQuakeDao dao = null;
        EarthQuake quake = null;     
        try {
            dao = dbManager.getDao(context);
            quake = dao.findByColumn(sid,table);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            dao.close();
        }
        return quake;			
	}
	
	public static EarthQuake findQuakeByIdAndType(Context context,EarthQuake eq){	
		// Matches on the pair eid and type; an eq with id 7 gives values {"7", eq.getType()}.
		String[] attributs = new String[]{"eid","type"};
		String[] values = new String[]{String.valueOf(eq.getId()),eq.getType()};
		return findQuake(context, attributs, values);
	}
	public static Page<EarthQuake> queryPage(Context context, Page<EarthQuake> page){
		EarthQuakeDao dao = null;
		Page<EarthQuake> pageRst;
		try {
			dao = dbManager.getDao(context);
			pageRst = dao.queryPage(page);
		} finally {
			if (dao != null)
				dao.close();
		}
		return pageRst;
	}
	
	/**
	 * The write goes through dao.insert. On failure the exception is reported to FirebaseCrash and
	 * the unchanged input quake is returned, so a non-null result does not prove the write
	 * succeeded. The finally block still closes the DAO before that return completes.
	 */
	public static EarthQuake updateQuake(Context context, EarthQuake quake){
        EarthQuakeDao dao = null;
        EarthQuake quakeRst = null;        
        try {
            dao = dbManager.getDao(context);
            quakeRst = dao.insert(quake);
        } catch (Exception e) {
            e.printStackTrace();
            FirebaseCrash.report(e);
            return quake;
        } finally {
            dao.close();
        }
        return quakeRst;		
	}
}
