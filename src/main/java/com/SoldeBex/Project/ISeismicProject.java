package com.SoldeBex.Project;

// The seismic project a data-import plugin reads into.
public interface ISeismicProject {
}
