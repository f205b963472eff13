// Stand-in for the real media server (which can't be had here): the private half of the key pair
// whose public half is the embedded server key in api/VegaClient.connect. The stand-in signs its
// hello token with it and reads the hello "magic" with it. 2048 bits, public exponent 10001.
package mediastub;

import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.spec.RSAPrivateKeySpec;

class EmbeddedKey {
    static final String MODULUS =
            "933ff90e6b81f9820c1eb0a6a54ac0a808bb9e05a3c34b8e59596a8a00026286109d23a85fa1d9f607580f3b5eff38d9"
            + "2d7f1e9a071b8f42b042f9935b0730b51426e0d52564d88dbaa727dddf45ba481964ef4e0a17dd8cd2a74303fba662b1"
            + "e99600f322328f85bfbc6a34a827751885a5a440afa5197031c76c370a60b517ee62a47932c9247fe69df9680ecdfb36"
            + "cb907959ee2df11992d04641087b3ce91adc29838fb2b3dae9890fbbe49c45faf38314b627709bc91d4f0ef30b783d18"
            + "ec4bf9a6f2d8fe6684b9b2b4ca03eaaca00c8170b031f8807939b307fc15068f0efb986dd97a937645db5096f0a6fa73"
            + "d5f475e40ec0e37240cfc77689775d7f";
    static final String PRIVATE_EXPONENT =
            "ed1ed7b2a0ed6d1e3ee62d122e9b722325ecfb4b99aba4c056a1e72ed35503d3606dac3e37c22b7c45d748b0130a6c41"
            + "4f42a5c4e42d3d45e711f3559800bc2edd84be0a7f6d264d1586986c725f96db0409c653a56d4918bd211c8a0d74a2fa"
            + "5d6d719a1637d5674c9bdd6b6e5e1bf2a1455c7bce5dcfd91c5047b35ac2e0da773ae9a6d6c79eda4e857dd8547363e5"
            + "8e047719a1b881aab543014d2923fae80bce5868aadbf618f7b323ed8f347b50efc78057fea89f29097d9c9d84939a22"
            + "a8aae05ee4edf2bc09bc8429a4bc63fabce63a2b77ec7a899c55bbc77b417d3c74f81bdd763c56a9e6003201dfbc0b56"
            + "d3424f64717d7e67587f98e297b0681";

    static PrivateKey privateKey() throws Exception {
        return KeyFactory.getInstance("RSA").generatePrivate(
                new RSAPrivateKeySpec(new BigInteger(MODULUS, 16), new BigInteger(PRIVATE_EXPONENT, 16)));
    }
}
