/*
 * Property keys attached to analytics events, with label holding the exact key string; screen uses
 * BOOKINGID.label for the booking ID.
 */
package app.analytics

enum class EventKey(val label: String) {
    DEVICE_ID("device_id"),
    EVENTSCREEN("Event Screen"),
    NAME("name"),
    PROVIDER("Provider"),
    SCREENS("screens"),
    COUNTRY_ISO_CODE("country_iso_code"),
    APP_LOCALE("app_locale"),
    CITY("City"),
    EXPERIMENT("Experiment"),
    BOOKING_TYPE("booking_type"),
    USERID("User ID"),
    EMAIL("Email"),
    PHONE("Phone"),
    BOOKINGID("Booking ID"),
    LAT("lat"),
    LNG("lng"),
    API_NAME("api_name"),
    API_DURATION("api_duration"),
    API_STATUS("api_status"),
    CATEGORY_ID("Category_ID"),
    /**
     * NAME and IDENTITY_NAME share the label "name", so they write the same property key.
     */
    IDENTITY_ID("id"),
    IDENTITY_NAME("name"),
    IDENTITY_EMAIL("email"),
    IDENTITY_GENDER("gender"),
    IDENTITY_PHONE("phone")
}
