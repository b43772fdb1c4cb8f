package unnamed

import kotlin.jvm.internal.Intrinsics

/**
 * What a lookup of the object graph yields. The graph's generated providers come in many copies;
 * each index stands for one of these roles, as the slot it fills shows: the third argument of a
 * token repository or MFA manager is the internal auth manager, an MFA manager's fourth is the
 * token repository, a passkey or MFA module's lazy is the MFA manager, and the wallet service's
 * pairs hold the wallet signers and creators. Lookups under a cache key are answered by the cache
 * (ModelMapper) whatever the provider.
 */
internal enum class GraphRole {
    InternalAuthManager,
    MfaTokenRepository,
    MfaManager,
    SolanaSigner,
    WalletCreator,
    WalletRpcHandler,
    AuthSessionManager,
    WalletRpcWrapper,
}

internal open class GraphSlot(
    private val component: AppComponent?,
    private val holder: AuthHolder,
    private val index: Int,
    private val roles: Map<Int, GraphRole> = emptyMap(),
) : Provider {
    override fun get(): Any? =
        when (roles[index] ?: GraphRole.InternalAuthManager) {
            GraphRole.InternalAuthManager ->
                holder.internalAuthManager ?: component?.getInternalAuthManager() ?: Intrinsics.throwUninitializedPropertyAccessException("internalAuthManager")
            GraphRole.MfaTokenRepository -> AppComponentFactory(component!!, 13).invoke()
            GraphRole.MfaManager -> AppComponentFactory(component!!, 1).invoke()
            GraphRole.SolanaSigner -> AppComponentFactory(component!!, 24).invoke()
            GraphRole.WalletCreator -> AppComponentFactory(component!!, 22).invoke()
            GraphRole.WalletRpcHandler -> MfaComponentProvider(component!!, holder, 18).invoke()
            GraphRole.AuthSessionManager -> MfaComponentProvider(component!!, holder, 19).invoke()
            GraphRole.WalletRpcWrapper -> MfaComponentProvider(component!!, holder, 20).invoke()
        }
}

private val MT = GraphRole.MfaTokenRepository
private val RM = GraphRole.MfaManager

internal class RealFactory(c: AppComponent, h: AuthHolder, i: Int) : GraphSlot(c, h, i, mapOf(2 to RM, 8 to RM, 21 to RM, 25 to RM, 11 to MT))

internal class TokenFactory(c: AppComponent, h: AuthHolder, i: Int) : GraphSlot(c, h, i, mapOf(1 to MT, 5 to MT))

internal class AuthServiceProvider(c: AppComponent, h: AuthHolder, i: Int) : GraphSlot(c, h, i)

internal class RepositoryFactory(c: AppComponent, h: AuthHolder, i: Int) : GraphSlot(c, h, i)

internal class RepositoryFactory2(c: AppComponent, h: AuthHolder, i: Int) : GraphSlot(c, h, i)

internal class RepositoryFactory3(c: AppComponent, h: AuthHolder, i: Int) : GraphSlot(c, h, i)

internal class MfaDependencyProvider(c: AppComponent, h: AuthHolder, i: Int) : GraphSlot(c, h, i, mapOf(29 to MT))

internal class AuthDependencyProvider(c: AppComponent, h: AuthHolder, i: Int) : GraphSlot(c, h, i, mapOf(1 to MT))

internal class TokenDependencyProvider(c: AppComponent, h: AuthHolder, i: Int) : GraphSlot(c, h, i)

internal class BindingProvider(c: AppComponent, h: AuthHolder, i: Int) :
    GraphSlot(
        c, h, i,
        mapOf(
            3 to MT, 22 to MT,
            18 to GraphRole.WalletRpcHandler, 19 to GraphRole.AuthSessionManager, 20 to GraphRole.WalletRpcWrapper,
        ),
    )

internal class GraphProvider(c: AppComponent, h: AuthHolder, i: Int) : GraphSlot(c, h, i, mapOf(11 to MT))

internal class ModuleProvider(c: AppComponent, h: AuthHolder, i: Int) : GraphSlot(c, h, i, mapOf(26 to MT))

internal class ScopeProvider(c: AppComponent, h: AuthHolder, i: Int) : GraphSlot(c, h, i)

internal class InstanceProvider(c: AppComponent, h: AuthHolder, i: Int) : GraphSlot(c, h, i)

internal class DependencyProvider(c: AppComponent, h: AuthHolder, i: Int) : GraphSlot(c, h, i)

internal class ServiceFactory1(c: AppComponent, h: AuthHolder, i: Int) : GraphSlot(c, h, i, mapOf(16 to MT))

/** AppComponentFactory's cases under the name ServiceFactory3 builds the wallet service's pairs with. */
internal class ComponentProvider(private val c: AppComponent, private val i: Int) : Provider {
    override fun get(): Any? = AppComponentFactory(c, i).invoke()
}

// The internal auth manager's reference under the names the providers read it by.
internal class ManagerSupplier(h: AuthHolder, i: Int) : GraphSlot(null, h, i)

internal class ServiceFactory7(h: AuthHolder, i: Int) : GraphSlot(null, h, i)

internal class ManagerFactory(h: AuthHolder, i: Int) : GraphSlot(null, h, i)

internal class SessionManagerFactory(h: AuthHolder, i: Int) : GraphSlot(null, h, i)

internal class SessionManagerFactory2(h: AuthHolder, i: Int) : GraphSlot(null, h, i)

internal class SessionManagerFactory3(h: AuthHolder, i: Int) : GraphSlot(null, h, i)

internal class SessionManagerFactory4(h: AuthHolder, i: Int) : GraphSlot(null, h, i)

internal class AuthManagerFactory(h: AuthHolder, i: Int) : GraphSlot(null, h, i)

internal class AuthManagerFactory2(h: AuthHolder, i: Int) : GraphSlot(null, h, i)

internal class AuthManagerFactory3(h: AuthHolder, i: Int) : GraphSlot(null, h, i)

internal class HolderProvider(h: AuthHolder, i: Int) : GraphSlot(null, h, i)
