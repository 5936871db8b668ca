package com.ixberio;

import static org.junit.Assert.assertNotNull;

import android.view.LayoutInflater;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LayoutsTest {
	@Test
	public void everyLayoutInflatesWithTheIdsOfRJava() {
		LayoutInflater inflater = LayoutInflater.from(RuntimeEnvironment.getApplication());
		View practice = inflater.inflate(R.layout.practice_layout, null);
		for (int id : new int[] { R.id.flipper, R.id.txtOrder, R.id.btn_known, R.id.frameLayout3 })
			assertNotNull(practice.findViewById(id));
		assertNotNull(inflater.inflate(R.layout.row, null).findViewById(android.R.id.list));
	}
}
