package terms

import android.content.Context
import android.text.Html
import com.xiayihui.tools.R

/** The "you agree to the terms and the privacy policy" line of the sign-in screens, with links. */
object TermsText {
    fun text(context: Context): CharSequence {
        return Html.fromHtml(context.getString(R.string.terms_agreement_html), Html.FROM_HTML_MODE_LEGACY)
    }
}
