/*
 * Android instrumentation tests that call DBHelper and the DBManager singleton with the test
 * context. They create the database, save an OriginLocalCache, delete one by cache path and user
 * id, list entries for an id, and read the last stored time. Results are only printed, so each
 * test passes unless a call throws.
 */
package com.pelrenia.originalitytreasure.test;

import android.test.AndroidTestCase;

import com.pelrenia.originalitytreasure.api.DBHelper;
import com.pelrenia.originalitytreasure.api.DBManager;
import com.pelrenia.originalitytreasure.model.OriginLocalCache;

import java.util.List;

public class DBTest extends AndroidTestCase {

    public void testCreateDB() {
        DBHelper dbHelper = new DBHelper(getContext());
        dbHelper.getWritableDatabase();
    }

    public void testSaveOriginLocalCache() {
        DBManager manager = DBManager.getInstance(getContext());
        OriginLocalCache cache = new OriginLocalCache("43234534", "3",
                "333333", "localorigin", "2015-06-18 12:56:14");
        manager.saveLocalOrigin(cache);
    }

    public void testDelOriginLocalCache() {
        DBManager manager = DBManager.getInstance(getContext());
        String cachepath = "43234534";
        String userId = "333333";
        // These two values match the first and third arguments of the cache built in
        // testSaveOriginLocalCache.
        manager.deleteLocalOrigin(cachepath, userId);
    }

    public void testSelectOriginLocalCaches() {
        DBManager manager = DBManager.getInstance(getContext());

        List<OriginLocalCache> oriList = manager.findLocalOrigins("004ab5720f794a25a599");
        for (OriginLocalCache ori : oriList) {
            System.out.println(ori);
            System.out.println(ori);
        }
    }

    public void testLastOriTime() {
        DBManager manager = DBManager.getInstance(getContext());
        String cachepath = "333333";
        String time = manager.getLastLocalOriTime(cachepath);
        System.out.println(time);
    }
}
