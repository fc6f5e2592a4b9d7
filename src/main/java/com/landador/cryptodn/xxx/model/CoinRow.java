package com.landador.cryptodn.xxx.model;

/**
 * One row of the gainers and losers page.
 */
public class CoinRow {
    /**
     * All fields hold raw cell text. Nothing is parsed into numbers.
     */
    public String name, symbol, volume, price, percentChange;
}
