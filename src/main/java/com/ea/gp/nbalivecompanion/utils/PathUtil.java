/*
 * Builds the URLs the app calls on two backends: orchestrator paths for scan transactions and
 * per-SKU 3D assets, and byte-vault record paths for two console families. Every base passes
 * through onThisMachine, so setting the backend.url system property sends all of them to one
 * origin while each keeps its own path.
 */
package com.ea.gp.nbalivecompanion.utils;

import com.ea.gp.nbalivecompanion.GameFaceApplication;
import com.ea.gp.nbalivecompanion.R;

public class PathUtil {
    public String getCreateTransactionPath() {
        return getOrchestratorBasePath() + "/orchestrator/transaction";
    }

    /**
     * The transaction id is joined in as given, so id abc gives a path ending in
     * /orchestrator/transaction/abc/scan.
     */
    public String getUpdateTransactionPath(String transactionId) {
        return getOrchestratorBasePath() + "/orchestrator/transaction/" + transactionId + "/scan";
    }

    public String getPendingEndpointPath(String transactionId, String sku) {
        return getOrchestratorBasePath() + "/orchestrator/transaction/" + transactionId + "/sku/" + sku;
    }

    /**
     * Gives exactly the same URL as getPendingEndpointPath for the same arguments.
     */
    public String getPreviewsEndpointPath(String transactionId, String sku) {
        return getOrchestratorBasePath() + "/orchestrator/transaction/" + transactionId + "/sku/" + sku;
    }

    public String getFinalRenderRejectedEndpointPath(String transactionId) {
        return getOrchestratorBasePath() + "/orchestrator/transaction/" + transactionId;
    }

    /**
     * Only the two SKU strings below are accepted, and they are matched case-sensitively. NBA19
     * goes under the mobile segment and NBA18 under the gameface segment, both at slot 1. Any
     * other value throws, and a null sku throws NullPointerException from equals.
     */
    public String getFinal3DAssetsEndpointPath(String sku) {
        if (sku.equals("NBA19")) {
            return getOrchestratorBasePath() + "/orchestrator/mobile/sku/" + sku + "/slot/1";
        }

        // if NBA18
        if (sku.equals("NBA18")) {
            return getOrchestratorBasePath() + "/orchestrator/gameface/sku/" + sku + "/slot/1";
        }

        throw new IllegalArgumentException("Unsupported SKU: " + sku);
    }

    public String getByteVaultSaveXboxPath() {
        return getByteVaultBasePath() + "/nba-2018-xone/categories/CAP/records/HDLikeness";
    }

    public String getByteVaultSavePsPath() {
        return getByteVaultBasePath() + "/nba-2018-ps4/categories/CAP/records/HDLikeness";
    }

    public String getByteVaultLoadConsoleDataXboxPath() {
        return getByteVaultBasePath() + "/nba-2018-xone/categories/CAP/records/ConsoleData";
    }

    public String getByteVaultLoadConsoleDataPsPath() {
        return getByteVaultBasePath() + "/nba-2018-ps4/categories/CAP/records/ConsoleData";
    }

    /**
     * The literal {index} token and the trailing slash stay in the returned string; nothing in
     * this class substitutes them.
     */
    public String getByteVaultLoadAvatarXboxPath() {
        return getByteVaultBasePath() + "/nba-2018-xone/categories/avatar{index}/records/";
    }

    public String getByteVaultLoadAvatarPsPath() {
        return getByteVaultBasePath() + "/nba-2018-ps4/categories/avatar{index}/records/";
    }

    /**
     * Re-reads the build_type string resource through the application singleton on each call. Only
     * a value equal to retail, ignoring case, picks the retail host; any other value picks the
     * test host.
     */
    private String getByteVaultBasePath() {
        if (GameFaceApplication.getInstance().getApplicationContext().getString(R.string.build_type).equalsIgnoreCase("retail")) {
            return onThisMachine("https://bytevault.retail.example:42210/1.0/contexts");
        } else {
            return onThisMachine("https://bytevault.test.example:42210/1.0/contexts");
        }
    }

    private String getOrchestratorBasePath() {
        return onThisMachine("https://hdl.service.example/hdl");
    }

    /**
     * With the system property "backend.url" set (e.g. "http://127.0.0.1:41234") the url keeps its
     * path but takes that origin; unset, the url is returned unchanged.
     */
    public static String onThisMachine(String url) {
        String origin = System.getProperty("backend.url");
        return origin == null ? url : origin + url.replaceFirst("^[a-z]+://[^/]+", "");
    }
}
