package com.landador.cryptodn.xxx.network;

import c.b.d;
import c.b.e;
import c.b.f;
import c.b.o;

import com.google.a.m;

import java.util.Map;

/**
 * Both POST calls send form fields to the same endpoint; the map decides what the server returns.
 */
public interface ApiService {

    @e
    @o(a = "coinappv3.php")
    c.b_2<m> postCoinData(@d Map<String, String> map);

    @e
    @o(a = "coinappv3.php")
    c.b_2<m> postNewsData(@d Map<String, String> map);

    /**
     * Requests the base URL itself.
     */
    @f(a = ".")
    c.b_2<m> getHome();
}
