/*
 * Package-level web and API hosts plus a shared HTTP client, assigned before use.
 */
package com.mivitro.zkpage

import com.mivitro.http.SecureHttpClient

/**
 * Read by BillUI to build its page URL; reading a lateinit var before assignment throws.
 */
lateinit var HttpsWeb: String

lateinit var HttpsApi: String

lateinit var WebHost: String

lateinit var ApiHost: String

public var client: SecureHttpClient? = null
