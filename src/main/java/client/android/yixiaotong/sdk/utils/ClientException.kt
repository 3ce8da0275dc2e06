package client.android.yixiaotong.sdk.utils

class ClientException(message: String) : Exception(message)
