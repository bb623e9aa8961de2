package kd.bos.log.service;

import java.util.ArrayList;
import java.util.List;

import kd.bos.log.api.AppLogInfo;
import kd.bos.log.api.ILogService;

/**
 * Stand-in for the host platform's operation log service: keeps the entries in memory, in order.
 */
public class LogServiceImpl implements ILogService {

    private static final List<AppLogInfo> LOGS = new ArrayList<>();

    @Override
    public synchronized void addLog(AppLogInfo logInfo) {
        LOGS.add(logInfo);
    }
}
