/*
 * Lists the kinds of wallet client, each constant carrying the string value that toString returns.
 * Printing or concatenating a constant therefore yields that value rather than the Java constant
 * name.
 */
package unnamed;

public enum WalletClientType {
	Other("other"),
	Privy("privy"),
	CoinbaseWallet("coinbase_wallet"),
	Metamask("metamask"),
	Trust("trust"),
	Safe("safe"),
	Rainbow("rainbow"),
	Uniswap("uniswap"),
	Zerion("zerion"),
	Argent("argent"),
	Spot("spot"),
	Omni("omni"),
	Cryptocom("cryptocom"),
	Blockchain("blockchain"),
	Safepal("safepal"),
	Bitkeep("bitkeep"),
	Zengo("zengo"),
	/**
	 * Unlike most values, which are lowercase with underscores, this value uses camel case, so
	 * comparisons against value must match it exactly.
	 */
	OneInch("oneInch"),
	Binance("binance"),
	Exodus("exodus"),
	MewWallet("mew_wallet"),
	Alphawallet("alphawallet"),
	KeyringPro("keyring_pro"),
	Mathwallet("mathwallet"),
	Unstoppable("unstoppable"),
	Obvious("obvious"),
	Ambire("ambire"),
	InternetMoneyWallet("internet_money_wallet"),
	Coin98("coin98"),
	AbcWallet("abc_wallet"),
	ArculusWallet("arculus_wallet"),
	Haha("haha"),
	ClingWallet("cling_wallet"),
	Broearn("broearn"),
	Copiosa("copiosa"),
	BurritoWallet("burrito_wallet"),
	EnjinWallet("enjin_wallet"),
	PlasmaWallet("plasma_wallet"),
	Avacus("avacus"),
	Bee("bee"),
	Pitaka("pitaka"),
	Pltwallet("pltwallet"),
	Minerva("minerva"),
	Kryptogo("kryptogo"),
	Prema("prema"),
	Slingshot("slingshot"),
	Kriptonio("kriptonio"),
	Timeless("timeless"),
	Secux("secux"),
	Bitizen("bitizen"),
	Blocto("blocto"),
	Safemoon("safemoon");

	/**
	 * String value of each constant. Enum valueOf still expects the Java constant names, so
	 * finding a constant by this value requires a search over values().
	 */
	public final String value;

	WalletClientType(String value) {
		this.value = value;
	}

	/**
	 * Because toString is overridden, name() is the way to get the Java constant name.
	 */
	public String toString() {
		return this.value;
	}
}
