package netlib.net;

/**
 * 数据来源：SERVER 只取网络；SERVER_LOCAL 网络失败时取本地；LOCAL 只取本地；LOCAL_SERVER 本地没有时取网络
 */
public enum DataMode {
	SERVER, SERVER_LOCAL, LOCAL, LOCAL_SERVER
}
