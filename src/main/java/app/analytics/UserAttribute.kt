/*
 * Capitalized names for user profile attributes, with each exact string kept in label.
 */
package app.analytics

enum class UserAttribute(val label: String) {
    IDENTITY_EMAIL("Email"),
    IDENTITY_GENDER("Gender"),
    IDENTITY_ID("Identity"),
    IDENTITY_NAME("Name"),
    IDENTITY_PHONE("Phone"),
    BOOKING_ID("Booking Id"),
    AMOUNT("Amount"),
    CAR_ID("Car Id"),
    LOG_OUT("Log Out"),
    ZC_USER_ID("ZCUserId")
}
