package unnamed;

/**
 * A linked phone number.
 */
public final class SmsAccount implements LinkedAccountBase {
    public final String phoneNumber;

    public SmsAccount(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }
}
