package com.telnono.applocker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.res.Resources;


import com.telnono.applocker.utils.EmptyActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

	@Test
	public void emptyActivityFinishesAtOnce() {
		EmptyActivity activity = Robolectric.buildActivity(EmptyActivity.class).setup().get();
		assertTrue(activity.isFinishing());
	}

	/** Every id in the committed R.java names its own resource in the built table, or none. */
	@Test
	public void everyRIdNamesItsOwnResourceOrNone() throws Exception {
		Resources res = RuntimeEnvironment.getApplication().getResources();
		int checked = 0;
		for (Class<?> type : R.class.getDeclaredClasses()) {
			if (type.getSimpleName().equals("styleable")) {
				continue;
			}
			for (Field field : type.getFields()) {
				if (field.getType() != int.class) {
					continue;
				}
				int id = field.getInt(null);
				String name;
				try {
					name = res.getResourceName(id);
				} catch (Resources.NotFoundException e) {
					continue;
				}
				// style names hold '.' where R.java has '_'
				assertEquals(type.getSimpleName() + "/" + field.getName(),
						name.substring(name.indexOf(':') + 1).replace('.', '_'));
				checked++;
			}
		}
		assertTrue(checked > 0);
	}
}
