package com.obnelor.reflog.features.user.register.fork

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.obnelor.reflog.base.BaseFragment
import com.obnelor.reflog.features.user.login.UserLoginKey
import com.obnelor.reflog.features.user.register.RegisterScreen
import com.xiayihui.tools.R

/** The choice before an account: create one, or log in to an existing one. */
class ForkFragment : BaseFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.user_register_fork_layout, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<View>(R.id.create_cta).setOnClickListener {
            screen?.pushTo(RegisterScreen.createAlternateScreen())
        }
        view.findViewById<View>(R.id.login_cta).setOnClickListener {
            screen?.pushTo(UserLoginKey.createSecondary())
        }
    }

    override fun getScreenName(): String = "account fork"

    override fun getTitle(context: Context): String = ""
}
