package unnamed;

/**
 * A linked Telegram account.
 */
public final class TelegramAccount implements LinkedAccountBase {
    public final String telegramUserId;
    public final String firstName;
    public final String lastName;
    public final String username;
    public final String photoUrl;
    public final Integer firstVerifiedAt;
    public final Integer latestVerifiedAt;

    public TelegramAccount(String telegramUserId, String firstName, String lastName, String username, String photoUrl,
            Integer firstVerifiedAt, Integer latestVerifiedAt) {
        this.telegramUserId = telegramUserId;
        this.firstName = firstName;
        this.lastName = lastName;
        this.username = username;
        this.photoUrl = photoUrl;
        this.firstVerifiedAt = firstVerifiedAt;
        this.latestVerifiedAt = latestVerifiedAt;
    }
}
