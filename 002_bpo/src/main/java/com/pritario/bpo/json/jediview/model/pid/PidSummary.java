/*
 * Holds the merged PID documents that Gson stores in the summary file.
 */
package com.pritario.bpo.json.jediview.model.pid;

import java.util.List;

import lombok.Getter;
import lombok.RequiredArgsConstructor;

@Getter
@RequiredArgsConstructor
public class PidSummary {
  private final List<MergedPidDocument> pids;
}
