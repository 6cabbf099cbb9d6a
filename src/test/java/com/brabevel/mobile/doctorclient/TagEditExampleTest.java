/*
 * Drives the bug-report tag editor in its TagEditExample host through its views: a description
 * field, type, priority and assignee views with their pickers, and finish and cancel buttons. open
 * passes a JSON list of two members, the second marked checked, and starts the host with a tag
 * extra. The test checks that the views take their values from that extra. It checks that making
 * one tag view current deselects the others and either keeps or hides the soft keyboard. It checks
 * that finishing returns the edited values in the result bundle, while a blank description keeps
 * the editor open.
 */
package com.brabevel.mobile.doctorclient;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.bugtags.example.TagEditExample;
import com.bugtags.library.R;
import com.bugtags.library.biz.b;
import com.bugtags.library.issue.l;
import com.bugtags.library.ui.HorizontalListView;
import com.bugtags.library.ui.report.*;
import com.bugtags.library.utils.g;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The bug-report tag editor com.bugtags.library.fragment.s in its example host. */
@RunWith(RobolectricTestRunner.class)
public class TagEditExampleTest {

	private TagEditExample open() {
		// Members 7 and 8, with 8 already checked; the editor must show the tag's own assignee 7,
		// not the checked member.
		b.a().a(new g("[{\"id\":\"7\",\"nickname\":\"小王\"},{\"id\":\"8\",\"nickname\":\"小李\",\"checked\":true}]"));
		// The test expects the tag to supply description "点了没反应", type 1, priority 2 and assignee
		// 7.
		return Robolectric.buildActivity(TagEditExample.class, new Intent().putExtra("tag", new l("点了没反应", 1, 2, "7"))).setup().get();
	}

	private static String name(TagAssigneeView v) {
		// The assignee's name is the view's second child.
		return ((TextView) v.getChildAt(1)).getText().toString();
	}

	@Test
	public void fillsFromTagPicksTagsAndHandsTheBundleOnFinish() {
		TagEditExample a = open();
		EditText des = a.findViewById(R.id.desText);
		TagTypeView type = a.findViewById(R.id.typeView);
		TagPriorityView priority = a.findViewById(R.id.priorityView);
		TagPriorityPickView pick = a.findViewById(R.id.priorityPickView);
		TagAssigneeView who = a.findViewById(R.id.assigneeView);
		HorizontalListView members = a.findViewById(R.id.assigneeListView);
		assertEquals("点了没反应", des.getText().toString());
		assertEquals(1, type.getType());
		assertEquals(2, priority.getPriority());
		assertEquals("7", who.getAssignee());
		assertEquals("小王", name(who));

		// The keyboard is shown first so the test can see which taps hide it.
		InputMethodManager imm = a.getSystemService(InputMethodManager.class);
		imm.showSoftInput(des, 0);
		type.performClick(); // next type, current; the host is not asked to make room
		// A tap moves the type from 1 to 0.
		assertEquals(0, type.getType());
		assertTrue(type.isSelected());
		assertTrue(shadowOf(imm).isSoftInputVisible());
		priority.performClick(); // current instead of type, its picker shown, keyboard hidden by the host
		assertFalse(type.isSelected());
		assertTrue(priority.isSelected());
		assertEquals(View.VISIBLE, pick.getVisibility());
		assertFalse(shadowOf(imm).isSoftInputVisible());
		pick.getChildAt(0).performClick(); // picked: priority set, no tag view current
		assertEquals(0, priority.getPriority());
		assertFalse(priority.isSelected());
		assertEquals(View.GONE, pick.getVisibility());
		who.performClick();
		assertEquals(View.VISIBLE, members.getVisibility());
		// Lets 100 ms of posted main-looper work run so the member rows exist before getChildAt(1)
		// is clicked.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		members.performItemClick(members.getChildAt(1), 1, 1);
		assertEquals("8", who.getAssignee());
		assertEquals("小李", name(who));
		assertFalse(who.isSelected());
		assertEquals(View.GONE, members.getVisibility());

		// Neither an empty nor a whitespace-only description is accepted, so the editor does not
		// finish.
		for (String blank : new String[] {"", " \n "}) {
			des.setText(blank);
			a.findViewById(R.id.finishButton).performClick();
			assertFalse(a.isFinishing());
		}
		des.setText("页面卡住");
		a.findViewById(R.id.finishButton).performClick();
		assertTrue(a.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		Bundle r = shadowOf(a).getResultIntent().getExtras();
		// The result carries the values as last edited: type 0, priority 0 from the picker,
		// assignee 8 and the new description.
		assertEquals(0, r.getInt("type"));
		assertEquals(0, r.getInt("priority"));
		assertEquals("8", r.getString("assignee"));
		assertEquals("页面卡住", r.getString("des"));
	}

	@Test
	public void cancelTellsTheHost() {
		TagEditExample a = open();
		a.findViewById(R.id.cancelButton).performClick();
		assertTrue(a.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(a).getResultCode());
	}
}
