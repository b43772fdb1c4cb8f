/*
 * A static table of known EVM chains, plus the data classes that describe a chain's network setup
 * and its JSON-RPC traffic. Each chain is a singleton object carrying its numeric id. The
 * companion lists them all and resolves an id string, written in any of several notations, to one
 * of them. The JSON-RPC body is serializable and is what AuthFlowSupport's execute posts. The
 * response types decode a result or an error object.
 */
package unnamed

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement

/** One EVM chain the SDK knows the endpoints of; [chainId] is its EIP-155 id. */
sealed interface EvmChain {
    /**
     * No two chains in the table share an id, so byId finds at most one match.
     */
    val chainId: Int

    companion object {
        /** Every chain of the table, for lookups by id. */
        @JvmStatic
        val all: List<EvmChain> by lazy {
            listOf(
                EthereumChain.Ethereum, SepoliaChain.Sepolia, GoerliChain.Goerli, BaseChain.Base,
                BaseGoerliChain.BaseGoerli, BaseSepoliaChain.BaseSepolia, OptimismChain.Optimism,
                PolygonChain.Polygon, FilecoinChain.Filecoin, OptimismGoerliChain.OptimismGoerli,
                ArbitrumChain.Arbitrum, CeloChain.Celo, CeloChain.Alfajores, AvalancheFujiChain.Fuji,
                AvalancheChain.Avalanche, LineaGoerliChain.LineaGoerli, LineaChain.Linea,
                PolygonMumbaiChain.Mumbai, FilecoinCalibrationChain.Calibration,
                ArbitrumGoerliChain.ArbitrumGoerli,
            )
        }

        /** The chain with id [chainId] (decimal, hex with 0x, or CAIP-2 `eip155:<id>`), if known. */
        @JvmStatic
        fun byId(chainId: String?): EvmChain? {
            // A null input returns null at once. Trimming and prefix removal come before parsing,
            // so " eip155:0x2105 " resolves the same as "8453".
            val text = chainId?.trim()?.removePrefix("eip155:") ?: return null
            // Hex needs a lower-case 0x prefix. "0xaa36a7" parses to 11155111, but "0X1", an empty
            // string or a value too large for Int gives a null id, which matches no chain.
            val id = if (text.startsWith("0x")) text.substring(2).toIntOrNull(16) else text.toIntOrNull()
            // Lookup is a linear scan of the table, in the order listed above.
            return all.firstOrNull { it.chainId == id }
        }
    }
}

/**
 * Each chain is a sealed class around one object, so that object is the only value of its type and
 * can be compared by identity.
 */
sealed class EthereumChain(override val chainId: Int) : EvmChain { object Ethereum : EthereumChain(1) }
sealed class SepoliaChain(override val chainId: Int) : EvmChain { object Sepolia : SepoliaChain(11155111) }
sealed class GoerliChain(override val chainId: Int) : EvmChain { object Goerli : GoerliChain(5) }
sealed class BaseChain(override val chainId: Int) : EvmChain { object Base : BaseChain(8453) }
sealed class BaseGoerliChain(override val chainId: Int) : EvmChain { object BaseGoerli : BaseGoerliChain(84531) }
sealed class BaseSepoliaChain(override val chainId: Int) : EvmChain { object BaseSepolia : BaseSepoliaChain(84532) }
sealed class OptimismChain(override val chainId: Int) : EvmChain { object Optimism : OptimismChain(10) }
sealed class PolygonChain(override val chainId: Int) : EvmChain { object Polygon : PolygonChain(137) }
sealed class FilecoinChain(override val chainId: Int) : EvmChain { object Filecoin : FilecoinChain(314) }
sealed class OptimismGoerliChain(override val chainId: Int) : EvmChain { object OptimismGoerli : OptimismGoerliChain(420) }
sealed class ArbitrumChain(override val chainId: Int) : EvmChain { object Arbitrum : ArbitrumChain(42161) }
/**
 * This sealed class holds two networks, so a when over CeloChain must cover both objects.
 */
sealed class CeloChain(override val chainId: Int) : EvmChain {
    object Celo : CeloChain(42220)

    object Alfajores : CeloChain(44787)
}
sealed class AvalancheFujiChain(override val chainId: Int) : EvmChain { object Fuji : AvalancheFujiChain(43113) }
sealed class AvalancheChain(override val chainId: Int) : EvmChain { object Avalanche : AvalancheChain(43114) }
sealed class LineaGoerliChain(override val chainId: Int) : EvmChain { object LineaGoerli : LineaGoerliChain(59140) }
sealed class LineaChain(override val chainId: Int) : EvmChain { object Linea : LineaChain(59144) }
sealed class PolygonMumbaiChain(override val chainId: Int) : EvmChain { object Mumbai : PolygonMumbaiChain(80001) }
sealed class FilecoinCalibrationChain(override val chainId: Int) : EvmChain { object Calibration : FilecoinCalibrationChain(314159) }
sealed class ArbitrumGoerliChain(override val chainId: Int) : EvmChain { object ArbitrumGoerli : ArbitrumGoerliChain(421613) }

/** A chain's names, currency, endpoints, explorers and contracts. */
data class ChainConfig(
    val id: Int,
    val name: String,
    val network: String,
    val nativeCurrency: NativeCurrency,
    val rpc: RpcConfig,
    val explorers: ExplorerConfig,
    val contracts: Contracts? = null,
    val isTestnet: Boolean = false,
)

/**
 * Only a name and a symbol are kept for the currency.
 */
data class NativeCurrency(val name: String, val symbol: String)

/** The chain's endpoint lists by provider. */
data class RpcConfig(
    val primary: RpcEndpoints,
    val fallback: RpcEndpoints,
    val alchemy: RpcEndpoints? = null,
    val infura: RpcEndpoints? = null,
    val hosted: RpcEndpoints? = null,
)

/** HTTP endpoints and their websocket counterparts. */
data class RpcEndpoints(val urls: List<String>, val wss: List<String>? = null)

/**
 * Only the primary explorer is required; the other two may be null.
 */
data class ExplorerConfig(
    val primary: ExplorerEntry,
    val fallback: ExplorerEntry? = null,
    val third: ExplorerEntry? = null,
)

data class ExplorerEntry(val name: String, val url: String)

/**
 * The contracts hold only the chain's multicall deployment.
 */
data class Contracts(val multicall: Multicall3Deployment)

/** A JSON-RPC 2.0 call. */
@Serializable
data class JsonRpcRequestBody(
    val method: String,
    val params: JsonArray,
    val jsonrpc: String = "2.0",
    val id: Int = 1,
)

/** A JSON-RPC answer: [result], or [error]. */
@Serializable
data class RpcResponseData(
    val result: JsonElement? = null,
    val error: RpcErrorData? = null,
)

/**
 * code is optional, so an error object carrying just a message still decodes.
 */
@Serializable
data class RpcErrorData(val message: String, val code: Int? = null)
