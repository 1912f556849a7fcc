// 店舗ホストの代役 (stand-in for the shop's FTP host; tests and local runs only)
package hoststub;

import java.io.File;
import java.io.IOException;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.ftplet.Authority;
import org.apache.ftpserver.ftplet.DefaultFtplet;
import org.apache.ftpserver.ftplet.FtpException;
import org.apache.ftpserver.ftplet.FtpRequest;
import org.apache.ftpserver.ftplet.FtpSession;
import org.apache.ftpserver.ftplet.Ftplet;
import org.apache.ftpserver.ftplet.FtpletResult;
import org.apache.ftpserver.ftplet.UserManager;
import org.apache.ftpserver.listener.Listener;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.PropertiesUserManagerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;

/**
 * 店舗ホストの代役 (テストとローカル実行用)。本物のホストはこの環境にないため、Apache FtpServer で
 * 1つのフォルダを1人のユーザー(書込可、アクティブ/パッシブ両モード)に公開し、端末が置くファイルにホストの役で応える。
 * <ul>
 * <li>X.ref → 削除し、X.upd に在庫 (フォルダの stock.csv) の各行 cdtant,cdhin,suryo,kntan,kin を書く</li>
 * <li>X.zai → 各行 tan,cdhin,mode,su を在庫へ反映 (urim は減、sirm は増) して削除</li>
 * <li>LocalData.db は受信で取られる出力 (LocalData.lock があると端末は待つ)</li>
 * <li>.snd .stan .rtan .backupsnd と伝票 (.prn) は届いたまま残す</li>
 * </ul>
 * システム更新 (Seting) の配布元には、ポート21・Seting の設定 (update_user, update_password) のユーザーでもう1つ起動する
 * (フォルダの YCN_MEI/bin に、Seting が取るアプリの更新ファイル)。
 */
public class ShopHost {

	/** 在庫ファイル名 */
	public static final String STOCK = "stock.csv";

	private final File folder;
	private final int port;
	private final String user;
	private final String password;
	private FtpServer server;
	private Listener listener;
	/** 書込権限 (false ならアップロードも名前の変更も拒む) */
	public boolean writable = true;

	public ShopHost(File folder, int port, String user, String password) {
		this.folder = folder;
		this.port = port;
		this.user = user;
		this.password = password;
	}

	/** 開始 */
	public void start() throws FtpException {
		BaseUser u = new BaseUser();
		u.setName(user);
		u.setPassword(password);
		u.setHomeDirectory(folder.getAbsolutePath());
		u.setAuthorities(writable ? Collections.<Authority>singletonList(new WritePermission())
				: Collections.<Authority>emptyList());
		UserManager um = new PropertiesUserManagerFactory().createUserManager();
		um.save(u);

		ListenerFactory lf = new ListenerFactory();
		lf.setPort(port);
		listener = lf.createListener();

		FtpServerFactory sf = new FtpServerFactory();
		sf.setUserManager(um);
		sf.addListener("default", listener);
		Map<String, Ftplet> ftplets = new HashMap<String, Ftplet>();
		ftplets.put("host", new Host());
		sf.setFtplets(ftplets);
		server = sf.createServer();
		server.start();
	}

	/** 待受ポート (0 で起動した時は割り当てられた番号) */
	public int getPort() {
		return listener.getPort();
	}

	/** 接続中の端末の数 */
	public int getConnections() {
		return listener.getActiveSessions().size();
	}

	/** 停止 */
	public void stop() {
		server.stop();
	}

	/** ホストの処理 */
	private class Host extends DefaultFtplet {

		@Override
		public FtpletResult onUploadEnd(FtpSession session, FtpRequest request) throws IOException {
			File f = file(request);
			if (f.getName().endsWith(".ref")) {
				// 在庫を返してから参照ファイルを消す (端末は .ref が消えるのを待ち、次に .upd を取る)
				String upd = f.getName().replace(".ref", ".upd");
				synchronized (ShopHost.this) {
					StringBuilder sb = new StringBuilder();
					for (String[] row : stock().values()) {
						sb.append(String.join(",", row)).append("\r\n");
					}
					Files.write(new File(folder, upd).toPath(), sb.toString().getBytes(StandardCharsets.UTF_8));
				}
				f.delete();
			}
			return FtpletResult.DEFAULT;
		}

		@Override
		public FtpletResult onRenameEnd(FtpSession session, FtpRequest request) throws IOException {
			File f = file(request);
			if (f.getName().endsWith(".zai")) {
				synchronized (ShopHost.this) {
					Map<String, String[]> stock = stock();
					for (String line : Files.readAllLines(f.toPath(), StandardCharsets.UTF_8)) {
						final String[] cols = line.split(",");
						if (cols.length < 4) continue;
						String[] row = stock.computeIfAbsent(cols[0] + "," + cols[1],
								k -> new String[] { cols[0], cols[1], "0", "0", "0" });
						BigDecimal su = new BigDecimal(cols[3].trim());
						if (cols[2].equals("urim")) su = su.negate();
						row[2] = new BigDecimal(row[2]).add(su).stripTrailingZeros().toPlainString();
					}
					List<String> lines = new ArrayList<String>();
					for (String[] row : stock.values()) {
						lines.add(String.join(",", row));
					}
					Files.write(new File(folder, STOCK).toPath(), lines, StandardCharsets.UTF_8);
				}
				f.delete();
			}
			return FtpletResult.DEFAULT;
		}

		/** 端末の付けた名前 ("/127.0.0.1…" も) をフォルダ直下のファイルにする */
		private File file(FtpRequest request) {
			return new File(folder, new File(request.getArgument()).getName());
		}

		/** 在庫 (cdtant,cdhin → 行) */
		private Map<String, String[]> stock() throws IOException {
			Map<String, String[]> stock = new LinkedHashMap<String, String[]>();
			File f = new File(folder, STOCK);
			if (f.exists()) {
				for (String line : Files.readAllLines(f.toPath(), StandardCharsets.UTF_8)) {
					String[] cols = line.split(",");
					if (cols.length == 5) stock.put(cols[0] + "," + cols[1], cols);
				}
			}
			return stock;
		}
	}

	/** 単独で起動する。引数: フォルダ ポート ユーザー パスワード (省略時 host 2121 ycn ycn) */
	public static void main(String[] args) throws Exception {
		String[] a = { "host", "2121", "ycn", "ycn" };
		System.arraycopy(args, 0, a, 0, Math.min(args.length, a.length));
		File folder = new File(a[0]).getAbsoluteFile();
		folder.mkdirs();
		ShopHost host = new ShopHost(folder, Integer.parseInt(a[1]), a[2], a[3]);
		host.start();
		System.out.println("ShopHost: " + folder + " port " + host.getPort() + " user " + a[2]);
	}
}
