// Stand-in for the HTTP client's HttpRequest (xUtils 2 style): holds the HttpMethod enum a_2.
package com.c.a.c.b;

public class b_2 {

    public enum a_2 {
        GET, POST
    }
}
