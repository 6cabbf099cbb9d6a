/*
 * Edits a tag's description, type, priority and assignee, with a horizontal member list for
 * picking the assignee. Setup fills the fields from a "tag" parcelable when present. It then sets
 * an "x-client-member-check" flag on every member, which the adapter reads to draw check marks.
 * Picking a member rewrites those flags and updates the assignee view; i() later reads that view's
 * stored id, with type, priority and description, to build the save request. The three tag views
 * register this fragment as state listener, and a(tagView) keeps at most one of them current in
 * i_2.
 */
package com.bugtags.library.fragment;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.bugtags.library.R;
import com.bugtags.library.ui.HorizontalListView;
import com.bugtags.library.ui.report.TagAssigneeView;
import com.bugtags.library.ui.report.TagPriorityPickView;
import com.bugtags.library.ui.report.TagPriorityView;
import com.bugtags.library.ui.report.TagTypeView;
import com.bugtags.library.ui.rounded.CircleImageView;

public class s extends com.bugtags.library.fragment.a implements TagPriorityPickView.a, com.bugtags.library.ui.report.a.a_2 {

    private EditText e;
    private HorizontalListView k;
    private TagTypeView g_2;
    private TagPriorityView h;
    private TagPriorityPickView j;
    TagAssigneeView f;

    private com.bugtags.library.utils.g m;
    private a l;

    /**
     * Pixel size of the member icons in the list, read by the adapter's getView.
     */
    private int o;

    /**
     * The report view currently selected, or null; only a(tagView) changes it.
     */
    private com.bugtags.library.ui.report.a i_2;
    /**
     * Pixel size of the assignee view's avatar, used by b(member).
     */
    private int n;

    @Override
    protected int a() {
        return R.layout.btg_fragment_tag_edit;
    }

    @Override
    protected void a(ViewGroup view, Bundle savedInstanceState) {
        // Both sizes are read first because b(member), called from the member loop below, already
        // needs n.
        o = getResources().getDimensionPixelSize(R.dimen.btg_report_member_icon_size);
        n = getResources().getDimensionPixelSize(R.dimen.btg_report_tag_assignee_size);

        e = (EditText) view.findViewById(R.id.desText);
        k = (HorizontalListView) view.findViewById(R.id.assigneeListView);

        g_2 = (TagTypeView) view.findViewById(R.id.typeView);
        g_2.setStateListener(this);

        j = (TagPriorityPickView) view.findViewById(R.id.priorityPickView);
        j.setPriorityListener(this);
        h = (TagPriorityView) view.findViewById(R.id.priorityView);
        h.setStateListener(this);
        h.setSlaveView(j);

        f = (TagAssigneeView) view.findViewById(R.id.assigneeView);
        f.a(R.drawable.btg_icon_account).b(R.drawable.btg_btn_arrow);
        f.setStateListener(this);
        f.setSlaveView(k);

        View finishButton = view.findViewById(R.id.finishButton);
        finishButton.setOnClickListener(new t(this));

        View cancelButton = view.findViewById(R.id.cancelButton);
        cancelButton.setOnClickListener(new u_2(this));

        com.bugtags.library.utils.i.a(this, "data:" + a_3);
        // "-1" means no assignee was passed in; fall back to the member flagged as checked
        String assignee = "-1";
        if (a_3 != null) {
            com.bugtags.library.issue.l tag = a_3.getParcelable("tag");

            if (tag != null) {
                e.setText(tag.a());
                g_2.setType(tag.b());
                // The priority goes to both the display view and the picker, so they start on the
                // same value.
                h.setPriority(tag.c());
                j.setPriority(tag.c());
                f.setAssignee(tag.d());

                // Replacing "-1" makes the member loop match by id instead of by each member's
                // "checked" field.
                assignee = tag.d();
            }
        }

        m = com.bugtags.library.biz.b.a().d();
        if (m != null) {
            // Every member gets the flag set to true or false, so earlier flags are overwritten.
            // With no assignee and two members whose "checked" is true, both are flagged and both
            // pass through b(member), so the assignee view ends on the later one.
            for (int i = 0; i < m.d(); i++) {
                com.bugtags.library.utils.g member = m.a(i);
                if (!assignee.equals("-1")) {
                    if (member.c("id").equals(assignee)) {
                        member.a("x-client-member-check", true);
                        b(member);
                    } else {
                        member.a("x-client-member-check", false);
                    }
                } else {
                    if (member.e("checked")) {
                        member.a("x-client-member-check", true);
                        b(member);
                    } else {
                        member.a("x-client-member-check", false);
                    }
                }
            }

            // The adapter and both list listeners are set only when a member list exists.
            l = new a(m);

            k.setAdapter(l);
            k.setOnClickListener(new v(this));
            // The adapter is also the item click listener, so a tap reaches onItemClick and from
            // there a(member).
            k.setOnItemClickListener(l);
        }
    }

    // Marks only the given member as checked and shows it as the assignee
    private void a(com.bugtags.library.utils.g member) {
        for (int i = 0; i < m.d(); i++) {
            com.bugtags.library.utils.g candidate = m.a(i);
            boolean checked = candidate.c("id").equals(member.c("id"));
            candidate.a("x-client-member-check", checked);
        }

        l.notifyDataSetChanged();
        // Passes the assignee view through the toggle in a(tagView): if it was current it is
        // cleared, otherwise it becomes current.
        a(f);
        b(member);
    }

    /**
     * Loads the avatar at size n into the assignee view's left image and shows the nickname. It
     * also stores the id that i() sends as "assignee".
     */
    private void b(com.bugtags.library.utils.g member) {
        com.bugtags.library.network.c.a(f.getLeftImage(), com.bugtags.library.biz.a.a(member.c("avatar"), n));
        f.a(member.c("nickname"));

        f.setAssignee(member.c("id"));
    }

    @Override
    public void a(TagPriorityPickView view, int priority) {
        // Copies the picked priority into the display view, then runs that view through the toggle
        // in a(tagView).
        h.setPriority(priority);

        a(h);
    }

    /**
     * Example: with nothing current, reporting h makes it current, calls h.c() and, since h is not
     * g_2, calls d_2.a(). Reporting h again calls h.b() and clears i_2. Reporting g_2 while h is
     * current calls h.b(), then makes g_2 current without calling d_2.a().
     */
    @Override
    public void a(com.bugtags.library.ui.report.a tagView) {
        if (i_2 != null) {
            i_2.b();
        }

        if (i_2 != tagView) {
            i_2 = tagView;
            i_2.c();

            if (i_2 != g_2) {
                d_2.a();
            }
        } else {
            i_2 = null;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        InputMethodManager inputMethodManager = (InputMethodManager) c().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Hides the soft keyboard through the description field's window token.
        inputMethodManager.hideSoftInputFromWindow(e.getWindowToken(), 0);
    }

    @Override
    public void onPause() {
        g();
        super.onPause();
    }

    @Override
    public void onResume() {
        f();
        super.onResume();
    }

    final void h() {
        d_2.b();
    }

    final void i() {
        String des = e.getText().toString();
        // A blank description sends nothing: "   " trims to length 0 and is skipped. " a " passes
        // and is sent untrimmed, spaces included.
        if (!TextUtils.isEmpty(des) && des.trim().length() != 0) {
            Bundle params = new Bundle();
            params.putInt("type", g_2.getType());
            params.putInt("priority", h.getPriority());
            params.putString("assignee", f.getAssignee());
            params.putString("des", des);

            com.bugtags.library.base.g saveRequest = com.bugtags.library.base.g.a(this, null, params, b_3, false);
            saveRequest.e = 200;
            d_2.a(saveRequest);
        }
    }

    /**
     * Adapter over the member list that also handles item taps; a null list counts as zero items.
     */
    class a extends BaseAdapter implements AdapterView.OnItemClickListener {

        private com.bugtags.library.utils.g b;

        public a(com.bugtags.library.utils.g members) {
            this.b = members;
        }

        public com.bugtags.library.utils.g a(int position) {
            return b == null ? null : b.a(position);
        }

        @Override
        public int getCount() {
            return b == null ? 0 : b.d();
        }

        @Override
        public Object getItem(int position) {
            return a(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            com.bugtags.library.utils.g member = a(position);

            b viewHolder = null;
            // A new row is inflated once and its three child views are cached in a b holder on its
            // tag; a recycled row just reads the holder back.
            if (convertView == null) {
                convertView = View.inflate(s.this.c(), R.layout.btg_view_member, null);
                viewHolder = new b();

                viewHolder.a = (CircleImageView) convertView.findViewById(R.id.iconImage);
                viewHolder.b = (ImageView) convertView.findViewById(R.id.checkedImage);
                viewHolder.c = (TextView) convertView.findViewById(R.id.nameText);

                convertView.setTag(viewHolder);
            } else {
                viewHolder = (b) convertView.getTag();
            }

            viewHolder.c.setText(member.c("nickname"));
            // INVISIBLE rather than GONE keeps the check icon's space, so a row's layout is the
            // same whether it is checked or not.
            viewHolder.b.setVisibility(member.e("x-client-member-check") ? View.VISIBLE : View.INVISIBLE);
            com.bugtags.library.network.c.a(viewHolder.a, com.bugtags.library.biz.a.a(member.c("avatar"), s.this.o));

            return convertView;
        }

        @Override
        public void onItemClick(AdapterView parent, View view, int position, long id) {
            com.bugtags.library.utils.g member = a(position);
            s.this.a(member);
        }
    }

    private class b {
        CircleImageView a;
        ImageView b;
        TextView c;
    }

}
