/*
 * Helpers shared by the SDK's forms and requests. Each validator returns the message to show,
 * checking blank input before format, and callers treat the Valid message as a pass;
 * showErrorMessage then hides or shows that text. Also holds text-watching and masking helpers, a
 * confirm dialog, the device uuid, an HMAC of a purchase time and random strings.
 */
package vn.talnora.efsdk.utils

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.text.method.PasswordTransformationMethod
import android.util.Patterns
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import java.security.SecureRandom
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec
import vn.talnora.efsdk.EFSDK

object Util {

    /**
     * What a validator returns: Valid, or the message to show under the field.
     */
    enum class MessageValidate(val message: String) {
        Valid(""),
        Blank("Không được để trống"),
        UserName("Tên tài khoản gồm 6-32 ký tự a-z, 0-9 hoặc _"),
        Password("Mật khẩu phải có ít nhất 6 ký tự"),
        RepeatPassword("Mật khẩu nhập lại không khớp"),
        Email("Email không hợp lệ"),
        Phone("Số điện thoại không hợp lệ"),
        OnlyNumber("Chỉ được nhập chữ số")
    }

    /**
     * matches needs the whole string: 6 to 32 lowercase letters, digits or underscores, so 'abc12'
     * fails on length and 'Player1' on the capital.
     */
    private val USER_NAME = Regex("[a-z0-9_]{6,32}")
    /**
     * A leading 0 and 9 or 10 more digits, 10 or 11 in all: '0912345678' passes, '912345678'
     * fails.
     */
    private val PHONE = Regex("0[0-9]{9,10}")
    /**
     * One or more ASCII digits; signs, spaces or a decimal point fail.
     */
    private val DIGITS = Regex("[0-9]+")
    private const val MIN_PASSWORD_LENGTH = 6
    private const val RANDOM_CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789"

    fun validateBlank(value: String): String =
        if (value.isBlank()) MessageValidate.Blank.message else MessageValidate.Valid.message

    fun validateUserName(userName: String): String = when {
        userName.isBlank() -> MessageValidate.Blank.message
        !USER_NAME.matches(userName) -> MessageValidate.UserName.message
        else -> MessageValidate.Valid.message
    }

    /**
     * Only emptiness counts as blank here, unlike the other validators, so six spaces pass; only
     * length is checked.
     */
    fun validatePassword(password: String): String = when {
        password.isEmpty() -> MessageValidate.Blank.message
        password.length < MIN_PASSWORD_LENGTH -> MessageValidate.Password.message
        else -> MessageValidate.Valid.message
    }

    /**
     * Exact, case-sensitive comparison, after the empty check, so an empty repeat reports Blank
     * even when the password is empty too.
     */
    fun validateRepeatPassword(repeatPassword: String, password: String): String = when {
        repeatPassword.isEmpty() -> MessageValidate.Blank.message
        repeatPassword != password -> MessageValidate.RepeatPassword.message
        else -> MessageValidate.Valid.message
    }

    fun validateEmail(email: String): String = when {
        email.isBlank() -> MessageValidate.Blank.message
        !Patterns.EMAIL_ADDRESS.matcher(email).matches() -> MessageValidate.Email.message
        else -> MessageValidate.Valid.message
    }

    fun validatePhone(phone: String): String = when {
        phone.isBlank() -> MessageValidate.Blank.message
        !PHONE.matches(phone) -> MessageValidate.Phone.message
        else -> MessageValidate.Valid.message
    }

    fun validateOnlyNumber(value: String): String = when {
        value.isBlank() -> MessageValidate.Blank.message
        !DIGITS.matches(value) -> MessageValidate.OnlyNumber.message
        else -> MessageValidate.Valid.message
    }

    /**
     * Shows msg under its field; null or the Valid message hides the field's error.
     */
    fun showErrorMessage(textView: TextView, msg: String?) {
        if (msg == null || msg == MessageValidate.Valid.message) {
            textView.visibility = View.GONE
        } else {
            textView.text = msg
            textView.visibility = View.VISIBLE
        }
    }

    /**
     * The extension and the two-argument function would compile to the same JVM signature inside
     * the object, so the extension gets its own name; likewise below.
     */
    @JvmName("showErrorMessageOn")
    fun TextView.showErrorMessage(msg: String?) = showErrorMessage(this, msg)

    /**
     * Calls onChanged after each change of the text.
     */
    fun addSimpleTextWatcher(editText: EditText, onChanged: (Editable?) -> Unit) {
        editText.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            // Only afterTextChanged forwards; the other two callbacks are required by TextWatcher.
            override fun afterTextChanged(s: Editable?) {
                onChanged(s)
            }
        })
    }

    @JvmName("addSimpleTextWatcherOn")
    fun EditText.addSimpleTextWatcher(onChanged: (Editable?) -> Unit) = addSimpleTextWatcher(this, onChanged)

    fun setTranFormationMethodPassword(editText: EditText) {
        editText.transformationMethod = PasswordTransformationMethod.getInstance()
    }

    @JvmName("setTranFormationMethodPasswordOn")
    fun EditText.setTranFormationMethodPassword() = setTranFormationMethodPassword(this)

    /**
     * Asks to confirm message; onPositiveButtonClick runs on the positive button only.
     */
    fun showDialogConfirm(context: Context, message: String, onPositiveButtonClick: () -> Unit) {
        // The negative button has no listener and only closes the dialog; the positive one closes
        // it before running the action.
        AlertDialog.Builder(context)
            .setMessage(message)
            .setPositiveButton("Đồng ý") { dialog, _ ->
                dialog.dismiss()
                onPositiveButtonClick()
            }
            .setNegativeButton("Hủy", null)
            .show()
    }

    /**
     * The device's uuid, as DeviceUuidFactory keeps it.
     */
    fun getUuid(context: Context): String = DeviceUuidFactory(context).deviceUuid.toString()

    /**
     * Lowercase hex HMAC-SHA256 of the purchase time, keyed by the SDK app key given to configure.
     */
    fun hash_hmac(purchaseTime: Long): String {
        // Without a configured key this throws IllegalStateException before any hashing.
        val key = EFSDK.shared().efPackageName ?: error("EFSDK is not configured")
        val mac = Mac.getInstance("HmacSHA256")
        mac.init(SecretKeySpec(key.toByteArray(Charsets.UTF_8), "HmacSHA256"))
        // The decimal text is hashed, so 12345 becomes the five UTF-8 bytes of '12345'; each of
        // the 32 output bytes is printed as two hex digits, giving 64 characters.
        return mac.doFinal(purchaseTime.toString().toByteArray(Charsets.UTF_8))
            .joinToString("") { "%02x".format(it) }
    }

    fun generateRandomString(length: Int): String {
        // Each character is drawn from the 62 in RANDOM_CHARS; a length below 1 gives an empty
        // range and so no characters.
        val random = SecureRandom()
        return (1..length).map { RANDOM_CHARS[random.nextInt(RANDOM_CHARS.length)] }.joinToString("")
    }
}
