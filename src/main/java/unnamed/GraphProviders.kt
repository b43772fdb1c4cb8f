/*
 * Answers object-graph lookups through one shared rule. Each provider class is a GraphSlot that
 * maps its own index to a GraphRole, and get() builds the object for that role. An index with no
 * mapping falls back to the internal auth manager, taken from the holder first and the component
 * second. The subclasses differ only in their index-to-role tables. Those built with a null
 * component can resolve only the auth manager, because every other role dereferences the
 * component.
 */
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
    /**
     * The role depends on this slot's index and its own table, so the same index can mean
     * different roles: 11 is MfaTokenRepository in RealFactory and GraphProvider, but the internal
     * auth manager in TokenFactory, whose table lacks it.
     */
    override fun get(): Any? =
        when (roles[index] ?: GraphRole.InternalAuthManager) {
            GraphRole.InternalAuthManager ->
                holder.internalAuthManager ?: component?.getInternalAuthManager() ?: Intrinsics.throwUninitializedPropertyAccessException("internalAuthManager")
            // Every role from here down needs a non-null component; the !! throws
            // NullPointerException when such an index is looked up on a slot built without one.
            GraphRole.MfaTokenRepository -> AppComponentFactory(component!!, 13).invoke()
            GraphRole.MfaManager -> AppComponentFactory(component!!, 1).invoke()
            GraphRole.SolanaSigner -> AppComponentFactory(component!!, 24).invoke()
            GraphRole.WalletCreator -> AppComponentFactory(component!!, 22).invoke()
            // These last three roles also pass the holder to MfaComponentProvider, while the three
            // above build from the component alone.
            GraphRole.WalletRpcHandler -> MfaComponentProvider(component!!, holder, 18).invoke()
            GraphRole.AuthSessionManager -> MfaComponentProvider(component!!, holder, 19).invoke()
            GraphRole.WalletRpcWrapper -> MfaComponentProvider(component!!, holder, 20).invoke()
        }
}

/**
 * Short aliases that keep the subclass tables below readable.
 */
private val MT = GraphRole.MfaTokenRepository
private val RM = GraphRole.MfaManager

/**
 * Example: RealFactory at index 8 resolves MfaManager through AppComponentFactory(component, 1);
 * at index 4, which the table lacks, it returns the internal auth manager.
 */
internal class RealFactory(component: AppComponent, holder: AuthHolder, index: Int) : GraphSlot(component, holder, index, mapOf(2 to RM, 8 to RM, 21 to RM, 25 to RM, 11 to MT))

internal class TokenFactory(component: AppComponent, holder: AuthHolder, index: Int) : GraphSlot(component, holder, index, mapOf(1 to MT, 5 to MT))

internal class AuthServiceProvider(component: AppComponent, holder: AuthHolder, index: Int) : GraphSlot(component, holder, index)

internal class RepositoryFactory(component: AppComponent, holder: AuthHolder, index: Int) : GraphSlot(component, holder, index)

internal class RepositoryFactory2(component: AppComponent, holder: AuthHolder, index: Int) : GraphSlot(component, holder, index)

internal class RepositoryFactory3(component: AppComponent, holder: AuthHolder, index: Int) : GraphSlot(component, holder, index)

internal class MfaDependencyProvider(component: AppComponent, holder: AuthHolder, index: Int) : GraphSlot(component, holder, index, mapOf(29 to MT))

internal class AuthDependencyProvider(component: AppComponent, holder: AuthHolder, index: Int) : GraphSlot(component, holder, index, mapOf(1 to MT))

internal class TokenDependencyProvider(component: AppComponent, holder: AuthHolder, index: Int) : GraphSlot(component, holder, index)

/**
 * The only table that maps the three MfaComponentProvider roles; here indices 3 and 22 give the
 * token repository.
 */
internal class BindingProvider(component: AppComponent, holder: AuthHolder, index: Int) :
    GraphSlot(
        component, holder, index,
        mapOf(
            3 to MT, 22 to MT,
            18 to GraphRole.WalletRpcHandler, 19 to GraphRole.AuthSessionManager, 20 to GraphRole.WalletRpcWrapper,
        ),
    )

internal class GraphProvider(component: AppComponent, holder: AuthHolder, index: Int) : GraphSlot(component, holder, index, mapOf(11 to MT))

internal class ModuleProvider(component: AppComponent, holder: AuthHolder, index: Int) : GraphSlot(component, holder, index, mapOf(26 to MT))

internal class ScopeProvider(component: AppComponent, holder: AuthHolder, index: Int) : GraphSlot(component, holder, index)

internal class InstanceProvider(component: AppComponent, holder: AuthHolder, index: Int) : GraphSlot(component, holder, index)

internal class DependencyProvider(component: AppComponent, holder: AuthHolder, index: Int) : GraphSlot(component, holder, index)

internal class ServiceFactory1(component: AppComponent, holder: AuthHolder, index: Int) : GraphSlot(component, holder, index, mapOf(16 to MT))

/** AppComponentFactory's cases under the name ServiceFactory3 builds the wallet service's pairs with. */
internal class ComponentProvider(private val c: AppComponent, private val i: Int) : Provider {
    override fun get(): Any? = AppComponentFactory(c, i).invoke()
}

// The internal auth manager's reference under the names the providers read it by.
internal class ManagerSupplier(holder: AuthHolder, index: Int) : GraphSlot(null, holder, index)

/**
 * Like the other slots built with a null component and no table, every index resolves to the
 * holder's auth manager, or throws when the holder has none.
 */
internal class ServiceFactory7(holder: AuthHolder, index: Int) : GraphSlot(null, holder, index)

internal class ManagerFactory(holder: AuthHolder, index: Int) : GraphSlot(null, holder, index)

internal class SessionManagerFactory(holder: AuthHolder, index: Int) : GraphSlot(null, holder, index)

internal class SessionManagerFactory2(holder: AuthHolder, index: Int) : GraphSlot(null, holder, index)

internal class SessionManagerFactory3(holder: AuthHolder, index: Int) : GraphSlot(null, holder, index)

internal class SessionManagerFactory4(holder: AuthHolder, index: Int) : GraphSlot(null, holder, index)

internal class AuthManagerFactory(holder: AuthHolder, index: Int) : GraphSlot(null, holder, index)

internal class AuthManagerFactory2(holder: AuthHolder, index: Int) : GraphSlot(null, holder, index)

internal class AuthManagerFactory3(holder: AuthHolder, index: Int) : GraphSlot(null, holder, index)

internal class HolderProvider(holder: AuthHolder, index: Int) : GraphSlot(null, holder, index)
