// Stand-in for RongCloud IM's ConversationFragment (no registry serves that SDK): an empty support Fragment.
package io.rong.imkit.fragment;

import android.support.v4.app.Fragment;

/** 会话界面 (empty: there is no IM server to show messages from) */
public class ConversationFragment extends Fragment {
}
