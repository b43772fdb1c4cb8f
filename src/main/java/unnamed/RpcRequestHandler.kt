/*
 * Sends JSON-RPC calls for a fixed set of EVM chains and turns each reply into a Result.
 * resolveRpcUrl maps a chain value to a ChainConfig built from literals, picks one endpoint from
 * its rpc entries in a fixed order and passes the chain id and that URL to ChainRpcUrls.evm.
 * handleRequest calls it first and stops with its failure if there is one; otherwise it builds the
 * request body, checks the transport's session state, posts over the transport's HTTP client and
 * folds each way sending or decoding can end into an ApiOutcome. OutcomeMapper turns that outcome
 * into a Result, after which the reply's error field is checked before its result field, and the
 * result is returned as text paired with the request's method.
 */
package unnamed

import io.ktor.client.call.body
import io.ktor.client.plugins.ResponseException
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import kotlin.coroutines.cancellation.CancellationException
import kotlinx.serialization.SerializationException
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonPrimitive

/**
 * Keeps no mutable state: all three constructor values are read-only, so one instance can serve
 * repeated and overlapping calls without ordering rules between them. logger receives info, debug
 * and error lines; transport supplies the session provider, the HTTP client holder and the header
 * step that handleRequest uses; appId is read in only one place, when the chosen chain has a
 * hosted rpc entry, where it is written into that URL.
 */
internal class RpcRequestHandler(
    private val logger: Logger,
    private val transport: AuthHeaderInjector,
    private val appId: String,
) {
    /**
     * Builds the configuration for chainType, chooses a single URL from its rpc entries and
     * returns what ChainRpcUrls.evm makes of the chain id and that URL. The only failure it
     * returns itself is the case where none of the three candidate lookups yields a URL; that case
     * is logged as an error, and a successful choice is logged at info level before being wrapped.
     */
    fun resolveRpcUrl(chainType: EvmChain): Result<String> {
        // A new ChainConfig is built from literals on every call. The when is used as an
        // expression and has no else branch, so it compiles only while its cases cover every
        // EvmChain; adding a chain means adding a case here, and whether that case sets hosted,
        // infura or only primary decides which URL the selection below returns.
        val config: ChainConfig =
            when (chainType) {
                // Has a hosted entry, so selection returns the hosted URL with the app-id query
                // appended; the infura entry is never reached for this chain even though it is
                // set.
                EthereumChain.Ethereum -> {
                    // The id given here is what reaches ChainRpcUrls.evm, and name is what appears
                    // in the log and error text if no URL could be chosen.
                    ChainConfig(
                        id = 1,
                        name = "Ethereum",
                        network = "homestead",
                        nativeCurrency =
                            NativeCurrency(
                                name = "Ether",
                                symbol = "ETH",
                            ),
                        rpc =
                            RpcConfig(
                                primary =
                                    RpcEndpoints(
                                        listOf("https://cloudflare-eth.com"),
                                    ),
                                fallback =
                                    RpcEndpoints(
                                        listOf("https://cloudflare-eth.com"),
                                    ),
                                alchemy =
                                    RpcEndpoints(
                                        listOf("https://eth-mainnet.g.alchemy.com/v2"),
                                        listOf("wss://eth-mainnet.g.alchemy.com/v2"),
                                    ),
                                infura =
                                    RpcEndpoints(
                                        listOf("https://mainnet.infura.io/v3"),
                                        listOf("wss://mainnet.infura.io/ws/v3"),
                                    ),
                                hosted =
                                    RpcEndpoints(
                                        listOf("https://mainnet.rpc.walletsdk.example"),
                                    ),
                            ),
                        explorers =
                            ExplorerConfig(
                                primary =
                                    ExplorerEntry(
                                        name = "Etherscan",
                                        url = "https://etherscan.io",
                                    ),
                                fallback =
                                    ExplorerEntry(
                                        "Etherscan",
                                        "https://etherscan.io",
                                    ),
                            ),
                        contracts =
                            Contracts(
                                multicall =
                                    Multicall3Deployment(
                                        "0xca11bde05977b3631167028862be2a173976ca11",
                                        14353601,
                                    ),
                            ),
                    )
                }
                // Has a hosted entry, so the hosted URL plus the app-id query is returned; infura
                // and primary are never reached for this chain.
                SepoliaChain.Sepolia -> {
                    // The id 11155111 is the value handed to ChainRpcUrls.evm when this chain is
                    // selected; isTestnet is set explicitly further down in this constructor call.
                    ChainConfig(
                        id = 11155111,
                        name = "Sepolia",
                        network = "sepolia",
                        nativeCurrency =
                            NativeCurrency(
                                name = "Sepolia Ether",
                                symbol = "SEP",
                            ),
                        rpc =
                            RpcConfig(
                                primary =
                                    RpcEndpoints(
                                        listOf("https://rpc.sepolia.org"),
                                    ),
                                fallback =
                                    RpcEndpoints(
                                        listOf("https://rpc.sepolia.org"),
                                    ),
                                alchemy =
                                    RpcEndpoints(
                                        listOf("https://eth-sepolia.g.alchemy.com/v2"),
                                        listOf("wss://eth-sepolia.g.alchemy.com/v2"),
                                    ),
                                infura =
                                    RpcEndpoints(
                                        listOf("https://sepolia.infura.io/v3"),
                                        listOf("wss://sepolia.infura.io/ws/v3"),
                                    ),
                                hosted =
                                    RpcEndpoints(
                                        listOf("https://sepolia.rpc.walletsdk.example"),
                                    ),
                            ),
                        explorers =
                            ExplorerConfig(
                                primary =
                                    ExplorerEntry(
                                        name = "Etherscan",
                                        url = "https://sepolia.etherscan.io",
                                    ),
                                fallback =
                                    ExplorerEntry(
                                        "Etherscan",
                                        "https://sepolia.etherscan.io",
                                    ),
                            ),
                        contracts =
                            Contracts(
                                multicall =
                                    Multicall3Deployment(
                                        "0xca11bde05977b3631167028862be2a173976ca11",
                                        6507670,
                                    ),
                            ),
                        isTestnet = true,
                    )
                }
                // No hosted entry is given, so the hosted lookup yields null and the infura
                // entry's first URL wins, returned with the fixed trailing segment that the infura
                // branch appends.
                GoerliChain.Goerli -> {
                    // Omits the hosted argument entirely, which the selection treats the same as a
                    // hosted entry with an empty list.
                    ChainConfig(
                        id = 5,
                        name = "Goerli",
                        network = "goerli",
                        nativeCurrency =
                            NativeCurrency(
                                name = "Goerli Ether",
                                symbol = "ETH",
                            ),
                        rpc =
                            RpcConfig(
                                primary =
                                    RpcEndpoints(
                                        listOf("https://rpc.ankr.com/eth_goerli"),
                                    ),
                                fallback =
                                    RpcEndpoints(
                                        listOf("https://rpc.ankr.com/eth_goerli"),
                                    ),
                                alchemy =
                                    RpcEndpoints(
                                        listOf("https://eth-goerli.g.alchemy.com/v2"),
                                        listOf("wss://eth-goerli.g.alchemy.com/v2"),
                                    ),
                                infura =
                                    RpcEndpoints(
                                        listOf("https://goerli.infura.io/v3"),
                                        listOf("wss://goerli.infura.io/ws/v3"),
                                    ),
                            ),
                        explorers =
                            ExplorerConfig(
                                primary =
                                    ExplorerEntry(
                                        name = "Etherscan",
                                        url = "https://goerli.etherscan.io",
                                    ),
                                fallback =
                                    ExplorerEntry(
                                        "Etherscan",
                                        "https://goerli.etherscan.io",
                                    ),
                            ),
                        contracts =
                            Contracts(
                                multicall =
                                    Multicall3Deployment(
                                        "0xca11bde05977b3631167028862be2a173976ca11",
                                        6507670,
                                    ),
                            ),
                    )
                }
                // Has a hosted entry, so the hosted URL plus the app-id query is returned; there
                // is no infura entry, and primary is only a last resort that is not reached here.
                BaseChain.Base -> {
                    // The explorers block sets only primary, so fallback takes whatever default
                    // ExplorerConfig declares.
                    ChainConfig(
                        id = 8453,
                        name = "Base",
                        network = "base",
                        nativeCurrency =
                            NativeCurrency(
                                name = "Base",
                                symbol = "ETH",
                            ),
                        rpc =
                            RpcConfig(
                                primary =
                                    RpcEndpoints(
                                        listOf("https://mainnet.base.org"),
                                    ),
                                fallback =
                                    RpcEndpoints(
                                        listOf("https://mainnet.base.org"),
                                    ),
                                hosted =
                                    RpcEndpoints(
                                        listOf("https://base-mainnet.rpc.walletsdk.example"),
                                    ),
                            ),
                        explorers =
                            ExplorerConfig(
                                primary =
                                    ExplorerEntry(
                                        name = "Basescout",
                                        url = "https://base.blockscout.com",
                                    ),
                            ),
                        contracts =
                            Contracts(
                                multicall =
                                    Multicall3Deployment(
                                        "0xca11bde05977b3631167028862be2a173976ca11",
                                        5022,
                                    ),
                            ),
                    )
                }
                // Has neither a hosted nor an infura entry, so selection falls through to the
                // first primary URL, returned without any query parameter or appended segment.
                BaseGoerliChain.BaseGoerli -> {
                    // With only primary and fallback given, an empty primary list here would be
                    // the one way this chain could reach the no-URL failure; fallback is not
                    // consulted by the selection.
                    ChainConfig(
                        id = 84531,
                        name = "Base Goerli",
                        network = "base-goerli",
                        nativeCurrency =
                            NativeCurrency(
                                name = "Base Goerli",
                                symbol = "ETH",
                            ),
                        rpc =
                            RpcConfig(
                                primary =
                                    RpcEndpoints(
                                        listOf("https://goerli.base.org"),
                                    ),
                                fallback =
                                    RpcEndpoints(
                                        listOf("https://goerli.base.org"),
                                    ),
                            ),
                        explorers =
                            ExplorerConfig(
                                primary =
                                    ExplorerEntry(
                                        name = "Basescan",
                                        url = "https://goerli.basescan.org",
                                    ),
                                fallback =
                                    ExplorerEntry(
                                        "Basescan",
                                        "https://goerli.basescan.org",
                                    ),
                            ),
                        contracts =
                            Contracts(
                                multicall =
                                    Multicall3Deployment(
                                        "0xca11bde05977b3631167028862be2a173976ca11",
                                        1376988,
                                    ),
                            ),
                        isTestnet = true,
                    )
                }
                // Has a hosted entry, so the hosted URL plus the app-id query is returned for this
                // chain.
                BaseSepoliaChain.BaseSepolia -> {
                    // Unlike most cases, the fallback explorer names a different service from the
                    // primary one, so callers reading explorers get two distinct sites.
                    ChainConfig(
                        id = 84532,
                        name = "Base Sepolia",
                        network = "base-sepolia",
                        nativeCurrency =
                            NativeCurrency(
                                name = "Ether",
                                symbol = "ETH",
                            ),
                        rpc =
                            RpcConfig(
                                primary =
                                    RpcEndpoints(
                                        listOf("https://sepolia.base.org"),
                                    ),
                                fallback =
                                    RpcEndpoints(
                                        listOf("https://sepolia.base.org"),
                                    ),
                                hosted =
                                    RpcEndpoints(
                                        listOf("https://base-sepolia.rpc.walletsdk.example"),
                                    ),
                            ),
                        explorers =
                            ExplorerConfig(
                                primary =
                                    ExplorerEntry(
                                        name = "BaseScan",
                                        url = "https://sepolia.basescan.org/",
                                    ),
                                fallback =
                                    ExplorerEntry(
                                        "Blockscout",
                                        "https://base-sepolia.blockscout.com",
                                    ),
                            ),
                        contracts =
                            Contracts(
                                multicall =
                                    Multicall3Deployment(
                                        "0xca11bde05977b3631167028862be2a173976ca11",
                                        1059647,
                                    ),
                            ),
                        isTestnet = true,
                    )
                }
                // Has hosted, infura and primary entries; hosted is checked first and wins, so the
                // other two are never reached here.
                OptimismChain.Optimism -> {
                    // The fallback explorer entry again differs from the primary, naming a
                    // separate block explorer.
                    ChainConfig(
                        id = 10,
                        name = "OP Mainnet",
                        network = "optimism",
                        nativeCurrency =
                            NativeCurrency(
                                name = "Ether",
                                symbol = "ETH",
                            ),
                        rpc =
                            RpcConfig(
                                primary =
                                    RpcEndpoints(
                                        listOf("https://mainnet.optimism.io"),
                                    ),
                                fallback =
                                    RpcEndpoints(
                                        listOf("https://mainnet.optimism.io"),
                                    ),
                                alchemy =
                                    RpcEndpoints(
                                        listOf("https://opt-mainnet.g.alchemy.com/v2"),
                                        listOf("wss://opt-mainnet.g.alchemy.com/v2"),
                                    ),
                                infura =
                                    RpcEndpoints(
                                        listOf("https://optimism-mainnet.infura.io/v3"),
                                        listOf("wss://optimism-mainnet.infura.io/ws/v3"),
                                    ),
                                hosted =
                                    RpcEndpoints(
                                        listOf("https://optimism-mainnet.rpc.walletsdk.example"),
                                    ),
                            ),
                        explorers =
                            ExplorerConfig(
                                primary =
                                    ExplorerEntry(
                                        name = "Etherscan",
                                        url = "https://optimistic.etherscan.io",
                                    ),
                                fallback =
                                    ExplorerEntry(
                                        "Optimism BlockExplorer",
                                        "https://BlockExplorer.optimism.io",
                                    ),
                            ),
                        contracts =
                            Contracts(
                                multicall =
                                    Multicall3Deployment(
                                        "0xca11bde05977b3631167028862be2a173976ca11",
                                        4286263,
                                    ),
                            ),
                    )
                }
                // Has a hosted entry, so the hosted URL plus the app-id query is returned for this
                // chain.
                PolygonChain.Polygon -> {
                    // The multicall deployment block number given below is the same value used in
                    // the PolygonMumbaiChain.Mumbai case.
                    ChainConfig(
                        id = 137,
                        name = "Polygon",
                        network = "matic",
                        nativeCurrency =
                            NativeCurrency(
                                name = "MATIC",
                                symbol = "MATIC",
                            ),
                        rpc =
                            RpcConfig(
                                primary =
                                    RpcEndpoints(
                                        listOf("https://polygon-rpc.com"),
                                    ),
                                fallback =
                                    RpcEndpoints(
                                        listOf("https://polygon-rpc.com"),
                                    ),
                                alchemy =
                                    RpcEndpoints(
                                        listOf("https://polygon-mainnet.g.alchemy.com/v2"),
                                        listOf("wss://polygon-mainnet.g.alchemy.com/v2"),
                                    ),
                                infura =
                                    RpcEndpoints(
                                        listOf("https://polygon-mainnet.infura.io/v3"),
                                        listOf("wss://polygon-mainnet.infura.io/ws/v3"),
                                    ),
                                hosted =
                                    RpcEndpoints(
                                        listOf("https://polygon-mainnet.rpc.walletsdk.example"),
                                    ),
                            ),
                        explorers =
                            ExplorerConfig(
                                primary =
                                    ExplorerEntry(
                                        name = "PolygonScan",
                                        url = "https://polygonscan.com",
                                    ),
                                fallback =
                                    ExplorerEntry(
                                        "PolygonScan",
                                        "https://polygonscan.com",
                                    ),
                            ),
                        contracts =
                            Contracts(
                                multicall =
                                    Multicall3Deployment(
                                        "0xca11bde05977b3631167028862be2a173976ca11",
                                        25770160,
                                    ),
                            ),
                    )
                }
                // Has neither a hosted nor an infura entry, so the first primary URL is returned
                // unchanged.
                FilecoinChain.Filecoin -> {
                    // No contracts argument is passed and the explorers block has only primary, so
                    // both take the defaults declared by their types.
                    ChainConfig(
                        id = 314,
                        name = "Filecoin Mainnet",
                        network = "filecoin-mainnet",
                        nativeCurrency =
                            NativeCurrency(
                                name = "filecoin",
                                symbol = "FIL",
                            ),
                        rpc =
                            RpcConfig(
                                primary =
                                    RpcEndpoints(
                                        listOf("https://api.node.glif.io/rpc/v1"),
                                    ),
                                fallback =
                                    RpcEndpoints(
                                        listOf("https://api.node.glif.io/rpc/v1"),
                                    ),
                            ),
                        explorers =
                            ExplorerConfig(
                                primary = ExplorerEntry(name = "Filfox", url = "https://filfox.info/en"),
                            ),
                    )
                }
                // No hosted entry, so the infura entry's first URL is chosen, with the infura
                // branch's fixed segment appended.
                OptimismGoerliChain.OptimismGoerli -> {
                    // The infura entry here carries two lists; selection reads only the urls list
                    // of each entry, taking its first element.
                    ChainConfig(
                        id = 420,
                        name = "Optimism Goerli",
                        network = "optimism-goerli",
                        nativeCurrency =
                            NativeCurrency(
                                name = "Goerli Ether",
                                symbol = "ETH",
                            ),
                        rpc =
                            RpcConfig(
                                primary =
                                    RpcEndpoints(
                                        listOf("https://goerli.optimism.io"),
                                    ),
                                fallback =
                                    RpcEndpoints(
                                        listOf("https://goerli.optimism.io"),
                                    ),
                                alchemy =
                                    RpcEndpoints(
                                        listOf("https://opt-goerli.g.alchemy.com/v2"),
                                        listOf("wss://opt-goerli.g.alchemy.com/v2"),
                                    ),
                                infura =
                                    RpcEndpoints(
                                        listOf("https://optimism-goerli.infura.io/v3"),
                                        listOf("wss://optimism-goerli.infura.io/ws/v3"),
                                    ),
                            ),
                        explorers =
                            ExplorerConfig(
                                primary =
                                    ExplorerEntry(
                                        name = "Etherscan",
                                        url = "https://goerli-optimism.etherscan.io",
                                    ),
                                fallback =
                                    ExplorerEntry(
                                        "Etherscan",
                                        "https://goerli-optimism.etherscan.io",
                                    ),
                            ),
                        contracts =
                            Contracts(
                                multicall =
                                    Multicall3Deployment(
                                        "0xca11bde05977b3631167028862be2a173976ca11",
                                        49461,
                                    ),
                            ),
                    )
                }
                // Has a hosted entry, so the hosted URL plus the app-id query is returned; infura
                // and primary are not reached.
                ArbitrumChain.Arbitrum -> {
                    // The id 42161 is what ChainRpcUrls.evm receives for this case.
                    ChainConfig(
                        id = 42161,
                        name = "Arbitrum One",
                        network = "arbitrum",
                        nativeCurrency =
                            NativeCurrency(
                                name = "Ether",
                                symbol = "ETH",
                            ),
                        rpc =
                            RpcConfig(
                                primary =
                                    RpcEndpoints(
                                        listOf("https://arb1.arbitrum.io/rpc"),
                                    ),
                                fallback =
                                    RpcEndpoints(
                                        listOf("https://arb1.arbitrum.io/rpc"),
                                    ),
                                alchemy =
                                    RpcEndpoints(
                                        listOf("https://arb-mainnet.g.alchemy.com/v2"),
                                        listOf("wss://arb-mainnet.g.alchemy.com/v2"),
                                    ),
                                infura =
                                    RpcEndpoints(
                                        listOf("https://arbitrum-mainnet.infura.io/v3"),
                                        listOf("wss://arbitrum-mainnet.infura.io/ws/v3"),
                                    ),
                                hosted =
                                    RpcEndpoints(
                                        listOf("https://arbitrum-mainnet.rpc.walletsdk.example"),
                                    ),
                            ),
                        explorers =
                            ExplorerConfig(
                                primary =
                                    ExplorerEntry(
                                        name = "Arbiscan",
                                        url = "https://arbiscan.io",
                                    ),
                                fallback =
                                    ExplorerEntry(
                                        "Arbiscan",
                                        "https://arbiscan.io",
                                    ),
                            ),
                        contracts =
                            Contracts(
                                multicall =
                                    Multicall3Deployment(
                                        "0xca11bde05977b3631167028862be2a173976ca11",
                                        7654707,
                                    ),
                            ),
                    )
                }
                // No hosted entry, and the infura entry is built with a single list, so its first
                // URL is chosen over primary and gets the fixed infura segment appended.
                CeloChain.Celo -> {
                    // The multicall address in this case is written in mixed letter case; it is
                    // stored exactly as written, with no normalisation in this code.
                    ChainConfig(
                        id = 42220,
                        name = "Celo",
                        network = "celo",
                        nativeCurrency =
                            NativeCurrency(
                                name = "CELO",
                                symbol = "CELO",
                            ),
                        rpc =
                            RpcConfig(
                                primary =
                                    RpcEndpoints(
                                        listOf("https://forno.celo.org"),
                                    ),
                                fallback =
                                    RpcEndpoints(
                                        listOf("https://forno.celo.org"),
                                    ),
                                infura =
                                    RpcEndpoints(
                                        listOf("https://celo-mainnet.infura.io/v3"),
                                    ),
                            ),
                        explorers =
                            ExplorerConfig(
                                primary =
                                    ExplorerEntry(
                                        name = "CeloScan",
                                        url = "https://celoscan.io",
                                    ),
                                fallback =
                                    ExplorerEntry(
                                        "Celo BlockExplorer",
                                        "https://BlockExplorer.celo.org/mainnet",
                                    ),
                            ),
                        contracts =
                            Contracts(
                                multicall =
                                    Multicall3Deployment(
                                        "0xcA11bde05977b3631167028862bE2a173976CA11",
                                        13112599,
                                    ),
                            ),
                    )
                }
                // Same shape as CeloChain.Celo: no hosted entry, so the infura entry's first URL
                // wins and the fixed infura segment is appended.
                CeloChain.Alfajores -> {
                    // isTestnet is set true later in this call, and the native currency symbol
                    // differs from the mainnet case.
                    ChainConfig(
                        id = 44787,
                        name = "Alfajores",
                        network = "celo-alfajores",
                        nativeCurrency =
                            NativeCurrency(
                                name = "CELO",
                                symbol = "A-CELO",
                            ),
                        rpc =
                            RpcConfig(
                                primary =
                                    RpcEndpoints(
                                        listOf("https://alfajores-forno.celo-testnet.org"),
                                    ),
                                fallback =
                                    RpcEndpoints(
                                        listOf("https://alfajores-forno.celo-testnet.org"),
                                    ),
                                infura =
                                    RpcEndpoints(
                                        listOf("https://celo-alfajores.infura.io/v3"),
                                    ),
                            ),
                        explorers =
                            ExplorerConfig(
                                primary =
                                    ExplorerEntry(
                                        name = "CeloScan",
                                        url = "https://alfajores.celoscan.io/",
                                    ),
                                fallback =
                                    ExplorerEntry(
                                        "Celo BlockExplorer",
                                        "https://BlockExplorer.celo.org/alfajores",
                                    ),
                            ),
                        contracts =
                            Contracts(
                                multicall =
                                    Multicall3Deployment(
                                        "0xcA11bde05977b3631167028862bE2a173976CA11",
                                        14569001,
                                    ),
                            ),
                        isTestnet = true,
                    )
                }
                // Has neither a hosted nor an infura entry, so the first primary URL is returned
                // as is.
                AvalancheFujiChain.Fuji -> {
                    // Primary and fallback rpc entries carry the same URL; only primary is read by
                    // the selection.
                    ChainConfig(
                        id = 43113,
                        name = "Avalanche Fuji",
                        network = "avalanche-fuji",
                        nativeCurrency =
                            NativeCurrency(
                                name = "Avalanche Fuji",
                                symbol = "AVAX",
                            ),
                        rpc =
                            RpcConfig(
                                primary =
                                    RpcEndpoints(
                                        listOf("https://api.avax-test.network/ext/bc/C/rpc"),
                                    ),
                                fallback =
                                    RpcEndpoints(
                                        listOf("https://api.avax-test.network/ext/bc/C/rpc"),
                                    ),
                            ),
                        explorers =
                            ExplorerConfig(
                                primary =
                                    ExplorerEntry(
                                        name = "SnowTrace",
                                        url = "https://testnet.snowtrace.io",
                                    ),
                                fallback =
                                    ExplorerEntry(
                                        "SnowTrace",
                                        "https://testnet.snowtrace.io",
                                    ),
                            ),
                        contracts =
                            Contracts(
                                multicall =
                                    Multicall3Deployment(
                                        "0xca11bde05977b3631167028862be2a173976ca11",
                                        7096959,
                                    ),
                            ),
                    )
                }
                // Has neither a hosted nor an infura entry, so the first primary URL is returned
                // as is.
                AvalancheChain.Avalanche -> {
                    // The id 43114 is the value passed on to ChainRpcUrls.evm for this case.
                    ChainConfig(
                        id = 43114,
                        name = "Avalanche",
                        network = "avalanche",
                        nativeCurrency =
                            NativeCurrency(
                                name = "Avalanche",
                                symbol = "AVAX",
                            ),
                        rpc =
                            RpcConfig(
                                primary =
                                    RpcEndpoints(
                                        listOf("https://api.avax.network/ext/bc/C/rpc"),
                                    ),
                                fallback =
                                    RpcEndpoints(
                                        listOf("https://api.avax.network/ext/bc/C/rpc"),
                                    ),
                            ),
                        explorers =
                            ExplorerConfig(
                                primary =
                                    ExplorerEntry(
                                        name = "SnowTrace",
                                        url = "https://snowtrace.io",
                                    ),
                                fallback =
                                    ExplorerEntry(
                                        "SnowTrace",
                                        "https://snowtrace.io",
                                    ),
                            ),
                        contracts =
                            Contracts(
                                multicall =
                                    Multicall3Deployment(
                                        "0xca11bde05977b3631167028862be2a173976ca11",
                                        11907934,
                                    ),
                            ),
                    )
                }
                // No hosted entry, so the infura entry's first URL wins over primary, with the
                // fixed infura segment appended.
                LineaGoerliChain.LineaGoerli -> {
                    // The explorers block also fills a third entry besides primary and fallback.
                    ChainConfig(
                        id = 59140,
                        name = "Linea Goerli Testnet",
                        network = "linea-testnet",
                        nativeCurrency =
                            NativeCurrency(
                                name = "Linea Ether",
                                symbol = "ETH",
                            ),
                        rpc =
                            RpcConfig(
                                primary =
                                    RpcEndpoints(
                                        listOf("https://rpc.goerli.linea.build"),
                                        listOf("wss://rpc.goerli.linea.build"),
                                    ),
                                fallback =
                                    RpcEndpoints(
                                        listOf("https://rpc.goerli.linea.build"),
                                        listOf("wss://rpc.goerli.linea.build"),
                                    ),
                                infura =
                                    RpcEndpoints(
                                        listOf("https://linea-goerli.infura.io/v3"),
                                        listOf("wss://linea-goerli.infura.io/ws/v3"),
                                    ),
                            ),
                        explorers =
                            ExplorerConfig(
                                primary =
                                    ExplorerEntry(
                                        name = "Etherscan",
                                        url = "https://goerli.lineascan.build",
                                    ),
                                fallback =
                                    ExplorerEntry(
                                        "Etherscan",
                                        "https://goerli.lineascan.build",
                                    ),
                                third =
                                    ExplorerEntry(
                                        "Blockscout",
                                        "https://BlockExplorer.goerli.linea.build",
                                    ),
                            ),
                        contracts =
                            Contracts(
                                multicall =
                                    Multicall3Deployment(
                                        "0xca11bde05977b3631167028862be2a173976ca11",
                                        498623,
                                    ),
                            ),
                        isTestnet = true,
                    )
                }
                // No hosted entry, so the infura entry's first URL is returned with the fixed
                // infura segment appended.
                LineaChain.Linea -> {
                    // isTestnet is passed explicitly as false, and the explorers block fills a
                    // third entry as in the LineaGoerliChain case.
                    ChainConfig(
                        id = 59144,
                        name = "Linea Mainnet",
                        network = "linea-mainnet",
                        nativeCurrency =
                            NativeCurrency(
                                name = "Linea Ether",
                                symbol = "ETH",
                            ),
                        rpc =
                            RpcConfig(
                                primary =
                                    RpcEndpoints(
                                        listOf("https://rpc.linea.build"),
                                        listOf("wss://rpc.linea.build"),
                                    ),
                                fallback =
                                    RpcEndpoints(
                                        listOf("https://rpc.linea.build"),
                                        listOf("wss://rpc.linea.build"),
                                    ),
                                infura =
                                    RpcEndpoints(
                                        listOf("https://linea-mainnet.infura.io/v3"),
                                        listOf("wss://linea-mainnet.infura.io/ws/v3"),
                                    ),
                            ),
                        explorers =
                            ExplorerConfig(
                                primary =
                                    ExplorerEntry(
                                        name = "Etherscan",
                                        url = "https://lineascan.build",
                                    ),
                                fallback =
                                    ExplorerEntry(
                                        "Etherscan",
                                        "https://lineascan.build",
                                    ),
                                third =
                                    ExplorerEntry(
                                        "Blockscout",
                                        "https://BlockExplorer.linea.build",
                                    ),
                            ),
                        contracts =
                            Contracts(
                                multicall =
                                    Multicall3Deployment(
                                        "0xcA11bde05977b3631167028862bE2a173976CA11",
                                        42,
                                    ),
                            ),
                        isTestnet = false,
                    )
                }
                // No hosted entry, so the infura entry's first URL is chosen and the fixed infura
                // segment appended.
                PolygonMumbaiChain.Mumbai -> {
                    // isTestnet is set true later in this call.
                    ChainConfig(
                        id = 80001,
                        name = "Polygon Mumbai",
                        network = "maticmum",
                        nativeCurrency =
                            NativeCurrency(
                                name = "MATIC",
                                symbol = "MATIC",
                            ),
                        rpc =
                            RpcConfig(
                                primary =
                                    RpcEndpoints(
                                        listOf("https://matic-mumbai.chainstacklabs.com"),
                                    ),
                                fallback =
                                    RpcEndpoints(
                                        listOf("https://matic-mumbai.chainstacklabs.com"),
                                    ),
                                alchemy =
                                    RpcEndpoints(
                                        listOf("https://polygon-mumbai.g.alchemy.com/v2"),
                                        listOf("wss://polygon-mumbai.g.alchemy.com/v2"),
                                    ),
                                infura =
                                    RpcEndpoints(
                                        listOf("https://polygon-mumbai.infura.io/v3"),
                                        listOf("wss://polygon-mumbai.infura.io/ws/v3"),
                                    ),
                            ),
                        explorers =
                            ExplorerConfig(
                                primary =
                                    ExplorerEntry(
                                        name = "PolygonScan",
                                        url = "https://mumbai.polygonscan.com",
                                    ),
                                fallback =
                                    ExplorerEntry(
                                        "PolygonScan",
                                        "https://mumbai.polygonscan.com",
                                    ),
                            ),
                        contracts =
                            Contracts(
                                multicall =
                                    Multicall3Deployment(
                                        "0xca11bde05977b3631167028862be2a173976ca11",
                                        25770160,
                                    ),
                            ),
                        isTestnet = true,
                    )
                }
                // Has neither a hosted nor an infura entry, so the first primary URL is returned
                // unchanged.
                FilecoinCalibrationChain.Calibration -> {
                    // No contracts argument is passed, so contracts takes the default declared by
                    // ChainConfig.
                    ChainConfig(
                        id = 314159,
                        name = "Filecoin Calibration",
                        network = "filecoin-calibration",
                        nativeCurrency =
                            NativeCurrency(
                                name = "testnet filecoin",
                                symbol = "tFIL",
                            ),
                        rpc =
                            RpcConfig(
                                primary =
                                    RpcEndpoints(
                                        listOf("https://api.calibration.node.glif.io/rpc/v1"),
                                    ),
                                fallback =
                                    RpcEndpoints(
                                        listOf("https://api.calibration.node.glif.io/rpc/v1"),
                                    ),
                            ),
                        explorers =
                            ExplorerConfig(
                                primary =
                                    ExplorerEntry(
                                        name = "Filscan",
                                        url = "https://calibration.filscan.io",
                                    ),
                                fallback =
                                    ExplorerEntry(
                                        "Filscan",
                                        "https://calibration.filscan.io",
                                    ),
                            ),
                    )
                }
                // No hosted entry, so the infura entry's first URL wins over primary, with the
                // fixed infura segment appended.
                ArbitrumGoerliChain.ArbitrumGoerli -> {
                    // isTestnet is set true later in this call; the explorer URLs here end with a
                    // trailing slash, stored as written.
                    ChainConfig(
                        id = 421613,
                        name = "Arbitrum Goerli",
                        network = "arbitrum-goerli",
                        nativeCurrency =
                            NativeCurrency(
                                name = "Arbitrum Goerli Ether",
                                symbol = "ETH",
                            ),
                        rpc =
                            RpcConfig(
                                primary =
                                    RpcEndpoints(
                                        listOf("https://goerli-rollup.arbitrum.io/rpc"),
                                    ),
                                fallback =
                                    RpcEndpoints(
                                        listOf("https://goerli-rollup.arbitrum.io/rpc"),
                                    ),
                                alchemy =
                                    RpcEndpoints(
                                        listOf("https://arb-goerli.g.alchemy.com/v2"),
                                        listOf("wss://arb-goerli.g.alchemy.com/v2"),
                                    ),
                                infura =
                                    RpcEndpoints(
                                        listOf("https://arbitrum-goerli.infura.io/v3"),
                                        listOf("wss://arbitrum-goerli.infura.io/ws/v3"),
                                    ),
                            ),
                        explorers =
                            ExplorerConfig(
                                primary =
                                    ExplorerEntry(
                                        name = "Arbiscan",
                                        url = "https://goerli.arbiscan.io/",
                                    ),
                                fallback =
                                    ExplorerEntry(
                                        "Arbiscan",
                                        "https://goerli.arbiscan.io/",
                                    ),
                            ),
                        contracts =
                            Contracts(
                                multicall =
                                    Multicall3Deployment(
                                        "0xca11bde05977b3631167028862be2a173976ca11",
                                        88114,
                                    ),
                            ),
                        isTestnet = true,
                    )
                }
            }

        // Prefer the hosted endpoint, then Infura, then the chain's primary RPC.
        val hostedPath = config.rpc.hosted?.urls?.firstOrNull()
        // The safe calls plus firstOrNull make an absent entry and an entry whose list is empty
        // behave alike: both give null, so the next candidate in the when below gets its turn.
        val infuraPath = config.rpc.infura?.urls?.firstOrNull()
        // The result stays nullable because the last branch can also give null when the primary
        // list is empty. Traced for BaseGoerliChain.BaseGoerli: hostedPath is null, infuraPath is
        // null, so url is the first primary URL; for CeloChain.Celo: hostedPath is null,
        // infuraPath is set, so the infura branch is taken.
        val url: String? =
            when {
                // appId is interpolated as given after a slash and a question mark, so appId "abc"
                // makes the URL end in the parameter assignment with value abc; when hosted is
                // set, the infura lookup above is computed but not used.
                hostedPath != null -> "$hostedPath/?privyAppId=$appId"
                // Reached only when the hosted lookup gave null; the literal segment after the
                // slash is appended verbatim and nothing is read from configuration for it.
                infuraPath != null -> "$infuraPath/INFURA_PROJECT_ID"
                else -> config.rpc.primary.urls.firstOrNull()
            }

        // url is null only when all three lookups gave null, which for the cases above can happen
        // only if a primary list were empty.
        if (url == null) {
            // The chain's name, not its id, identifies the chain in both the log line and the
            // error message.
            logger.error("No RPC URL found for chain: ${config.name}")
            // The same text is used for the log and the error, so a caller that only sees the
            // Result still learns which chain lacked a URL.
            val error = WalletError("No RPC URL found for chain: ${config.name}", false)
            return Result.failure(error)
        } else {
            // The full selected URL is logged, including the appId query when a hosted entry was
            // chosen, before it is passed to ChainRpcUrls.evm.
            logger.info("Selected RPC endpoint: $url")
        }
        // The base-URL setting, when set, points every chain at this machine instead.
        return Result.success(ChainRpcUrls.evm(config.id, url))
    }

    /**
     * Sends one JSON-RPC call and returns the method name with the result as text. Steps run in
     * this order: resolve the URL, build the body, check the session state, post and decode, map
     * the outcome, then inspect error before result. Each step's failure returns straight away, so
     * later steps never run after an earlier one fails. chainType defaults to
     * EthereumChain.Ethereum when the caller omits it.
     */
    suspend fun handleRequest(
        request: RpcRequest,
        chainType: EvmChain = EthereumChain.Ethereum,
    ): Result<RpcResult> {
        // Only the method name is logged at info level; the parameters appear later, and only at
        // debug level, as part of the body.
        logger.info("Handling JSON-RPC request: ${request.method}")
        // A URL failure is returned unchanged, before the body is built or the session state is
        // read, so no network work happens for a chain without a URL.
        val url = resolveRpcUrl(chainType).getOrElse { return Result.failure(it) }
        // Each parameter is converted by toJsonElement in its original order and the results are
        // wrapped in a JsonArray, so parameters are always sent positionally; an empty params list
        // becomes an empty array.
        val body =
            JsonRpcRequestBody(
                method = request.method,
                params = JsonArray(request.params.map(::toJsonElement)),
            )
        // The body's string form is logged here, parameters included, before the session check, so
        // it is logged even when no request is then sent.
        logger.debug("Request body: $body")
        // The session state is read once, before any network work. If it is NotReady (offline), the
        // outcome is ApiOutcome.NotReady and no HTTP request is sent. Every other state goes to the
        // network branch.
        val result: ApiOutcome<RpcResponseData> =
            when (transport.sessionProvider.currentState()) {
                is SessionState.NotReady -> ApiOutcome.NotReady
                else -> {
                    // Anything thrown while preparing, sending or reading the call inside this try
                    // becomes an outcome value, except a cancellation. The clauses below are tried in order.
                    try {
                        // If the client validates responses, a non-success status is thrown as
                        // ResponseException and handled by the first catch clause; otherwise the
                        // response is decoded below like any other.
                        val rawResponse =
                            transport.httpHolder.client.post(url) {
                                // The header step gets the request builder and NoAuth before the
                                // body is attached; what headers NoAuth leads to is decided by
                                // applyAuthHeaders.
                                transport.applyAuthHeaders(this, NoAuth)
                                // The body object is handed to the client, which serializes it
                                // when the request is sent, so a serialization problem surfaces
                                // from the post call itself.
                                setBody(body)
                            }

                        // Decoding is wrapped separately so that a body that cannot be read as
                        // RpcResponseData yields DecodingError with its cause attached, instead of
                        // reaching the catch clauses. runCatching catches every Throwable, not
                        // only serialization errors; a cancellation is rethrown.
                        runCatching { rawResponse.body<RpcResponseData>() }.fold(
                            onSuccess = { data -> ApiOutcome.Success(data) },
                            onFailure = { error ->
                                if (error is CancellationException) throw error
                                ApiOutcome.DecodeError("The was an issue decoding the network response.", error)
                            },
                        )
                    } catch (error: ResponseException) {
                        // The error response body is read as a nullable AuthPayload; any failure
                        // while reading it gives null here instead of a new exception, and the
                        // description below then falls back to a fixed message.
                        val response = runCatching { error.response.body<AuthPayload?>() }.getOrNull()
                        // The numeric HTTP status is kept, so a 429 reply becomes an ErrorResult
                        // with status 429; description is the payload's message when present, and
                        // both the parsed payload and the exception travel with the outcome.
                        ApiOutcome.ErrorResult(
                            status = error.response.status.value,
                            description = response?.message ?: "Something went wrong",
                            rawError = response,
                            exception = error,
                        )
                    } catch (error: SerializationException) {
                        // Decoding failures are already turned into DecodeError inside the try, so
                        // a SerializationException that reaches this clause was thrown by the post
                        // call; the clause must stay ahead of the Exception clause, which would
                        // otherwise catch it first.
                        ApiOutcome.SerializationError("Something went wrong while serializing the response", error)
                    } catch (error: CancellationException) {
                        // Rethrowing lets coroutine cancellation reach the caller; since
                        // CancellationException is also an Exception, moving this clause below the
                        // next one would turn cancellations into DecodeError values.
                        throw error
                    } catch (error: Exception) {
                        // Any remaining Exception, such as a failure while connecting or sending,
                        // becomes DecodeError with a generic message; a Throwable that is not an
                        // Exception is not caught and propagates out of handleRequest.
                        ApiOutcome.DecodeError("Something went wrong", error)
                    }
                }
            }

        // Whatever failure OutcomeMapper.toResult yields for a non-success outcome, including
        // NotReady, is returned unchanged; on success the decoded RpcResponseData comes back for
        // the checks below.
        val response = OutcomeMapper.toResult(result).getOrElse { return Result.failure(it) }
        // The error field is checked before result, so a reply carrying both an error and a result
        // is treated as a failure.
        val error = response.error
        // For a reply whose error message is "execution reverted", the failure text reads "RPC
        // error: execution reverted"; the rest of the error object is not copied into the
        // WalletError.
        if (error != null) {
            return Result.failure(
                WalletError("RPC error: ${error.message}", false),
            )
        }

        // Reached only when error is null; result is the raw JSON value of the reply's result
        // field.
        val rpcResponse = response.result
        // A null result here skips to the final failure, so a reply with neither error nor result
        // never counts as success.
        if (rpcResponse != null) {
            // The request's method travels with the raw result, so the caller can tell which call
            // this answer belongs to.
            // A string result is passed as is; any other JSON result as its JSON text.
            val data = if (rpcResponse is JsonPrimitive && rpcResponse.isString) rpcResponse.content else rpcResponse.toString()
            // Examples: a JSON string "0x10" becomes the text 0x10 without quotes; a number 1
            // becomes "1"; true becomes "true"; an object or array becomes its compact JSON text,
            // quotes included inside it.
            return Result.success(RpcResult(request.method, data))
        }

        // Reached when the reply had no error and a null result, so the caller gets a failure
        // instead of an empty success.
        return Result.failure(
            WalletError("RPC response missing result", false),
        )
    }
}
