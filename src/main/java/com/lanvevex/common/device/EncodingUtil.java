package com.lanvevex.common.device;

/** StringCodec under the name some callers use. */
public class EncodingUtil extends StringCodec {
}
