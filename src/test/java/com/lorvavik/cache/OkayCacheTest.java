/*
 * Robolectric test of the cache's account round trip. An AccountBean is added, read back as a list
 * and by id, updated and deleted through the CacheOperator. Meanwhile an observer tied to an
 * activity's lifecycle records each event, and the events are checked last, in call order.
 */
package com.lorvavik.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import androidx.fragment.app.FragmentActivity;

import com.lorvavik.cache.filter.ModelFilter;
import com.lorvavik.cache.observer.Event;
import com.lorvavik.cache.observer.ModelObserver;
import com.lorvavik.cache.operator.CacheOperator;
import com.lorvavik.phone.commons.bean.AccountBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class OkayCacheTest {

    @Test
    public void accountIsSavedReadUpdatedDeletedAndObserved() {
        // The cache is initialised with the application first, before any observer is registered
        // or any operation runs.
        OkayCache.INSTANCE.init(RuntimeEnvironment.getApplication());
        FragmentActivity owner = Robolectric.setupActivity(FragmentActivity.class);
        final List<Event> events = new ArrayList<>();
        OkayCache.registerObserver(owner, AccountBean.class, new ModelObserver<AccountBean>() {
            @Override
            public void onChanged(AccountBean data, Event event) {
                events.add(event);
            }
        }, false);

        CacheOperator<AccountBean, ModelFilter<AccountBean>> operator = OkayCache.op(AccountBean.class);
        AccountBean account = new AccountBean();
        account.uId = "u1";
        account.token = "t1";
        account.roleType = 2;
        operator.add(account);
        // queryList(null, null) returns every stored account, which here is only the one just
        // added.
        assertEquals("t1", operator.queryList(null, null).get(0).token);
        // query finds the account by the uId value it was added with.
        assertEquals(2, operator.query("u1").roleType);

        account.token = "t2";
        // update keeps the same uId, so query("u1") now returns token t2.
        operator.update(account);
        assertEquals("t2", operator.query("u1").token);

        operator.delete("u1");
        assertTrue(operator.queryList(null, null).isEmpty());

        // Events are checked only after the main looper is drained, so any posted there have been
        // delivered.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList(Event.ADD, Event.UPDATE, Event.DELETE), events);
    }
}
